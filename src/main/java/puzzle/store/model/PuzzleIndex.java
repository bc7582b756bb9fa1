/*
 * JSON model of a puzzle index entry with four @Key string fields, filled by name by the Google
 * API client's parser; each getter returns null when its property was absent. clone and set narrow
 * their return types to PuzzleIndex.
 */
package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * simple index based on puzzle product
 */
public final class PuzzleIndex extends GenericJson {

  /**
   * Holds only the fields used to index a puzzle.
   */
  @Key
  private String productId;

  @Key
  private String publishedDate;

  @Key
  private String publisherName;

  @Key
  private String title;

  public String getProductId() {
    return productId;
  }

  public String getPublishedDate() {
    return publishedDate;
  }

  public String getPublisherName() {
    return publisherName;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public PuzzleIndex clone() {
    return (PuzzleIndex) super.clone();
  }

  @Override
  public PuzzleIndex set(String fieldName, Object value) {
    return (PuzzleIndex) super.set(fieldName, value);
  }
}
