package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * use to hold indexes for puzzles
 * also provide information about the puzzle publishers
 */
public final class CatalogIndex extends GenericJson {

  static {
    // references the list element types when the class loads
    Data.nullOf(PuzzleIndex.class);
  }

  static {
    Data.nullOf(Publisher.class);
  }

  @Override
  public CatalogIndex clone() {
    return (CatalogIndex) super.clone();
  }

  /**
   * Returns null when the JSON had no indexes property.
   */
  public List<PuzzleIndex> getIndexes() {
    return indexes;
  }

  public List<Publisher> getPublishers() {
    return publishers;
  }

  /**
   * List of indexed puzzle
   */
  @Key
  private List<PuzzleIndex> indexes;
  /**
   * List of publishers
   */
  @Key
  private List<Publisher> publishers;

  /**
   * Sets a field by its JSON name and returns this index for chaining.
   */
  @Override
  public CatalogIndex set(String fieldName, Object value) {
    return (CatalogIndex) super.set(fieldName, value);
  }
}
