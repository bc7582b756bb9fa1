/*
 * Maps a featured-section JSON object that nests a Category, a Publisher and a Puzzle beside two
 * plain strings; only the featured puzzle has a getter.
 */
package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for FeaturedSection.
 */
public final class FeaturedSection extends GenericJson {

  @Key
  private Category category;

  @Key
  private String featuredGraphic;

  @Key
  private Puzzle featuredPuzzle;

  @Override
  public FeaturedSection clone() {
    return (FeaturedSection) super.clone();
  }

  public Puzzle getFeaturedPuzzle() {
    return featuredPuzzle;
  }

  /**
   * Declared among the methods, but parsed like the other Key fields.
   */
  @Key
  private Publisher publisher;

  @Key
  private String type;

  @Override
  public FeaturedSection set(String fieldName, Object value) {
    return (FeaturedSection) super.set(fieldName, value);
  }
}
