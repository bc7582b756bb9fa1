/*
 * Maps a JSON response that holds one featured section and a list of puzzles, each filled by the
 * JSON parser through its Key field.
 */
package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for FeaturedResponse.
 */
public final class FeaturedResponse extends GenericJson {

  @Override
  public FeaturedResponse clone() {
    return (FeaturedResponse) super.clone();
  }

  public FeaturedSection getFeaturedSection() {
    return featuredSection;
  }

  /**
   * Returns the stored list itself, so changes made to it also change this object.
   */
  public List<Puzzle> getPuzzles() {
    return puzzles;
  }

  /**
   * the featured section
   */
  @Key
  private FeaturedSection featuredSection;

  /**
   * List of puzzles
   */
  @Key
  private List<Puzzle> puzzles;

  /**
   * Writes any key by name, and returns this object cast back so calls can chain.
   */
  @Override
  public FeaturedResponse set(String fieldName, Object value) {
    return (FeaturedResponse) super.set(fieldName, value);
  }
}
