package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for PuzzleList.
 */
public final class PuzzleList extends GenericJson {

  static {
    // references the list's element type when the class loads
    Data.nullOf(Puzzle.class);
  }

  /**
   * Narrows the inherited clone's return type to PuzzleList.
   */
  @Override
  public PuzzleList clone() {
    return (PuzzleList) super.clone();
  }

  /**
   * Returns null, not an empty list, when the JSON had no items property.
   */
  public List<Puzzle> getItems() {
    return items;
  }

  /**
   * List of Puzzles
   */
  @Key
  private List<Puzzle> items;

  @Override
  public PuzzleList set(String fieldName, Object value) {
    return (PuzzleList) super.set(fieldName, value);
  }
}
