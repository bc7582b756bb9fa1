/*
 * Maps a JSON object with a single category string field; clone and set narrow the inherited
 * return types to Category.
 */
package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Category.
 */
public final class Category extends GenericJson {

  @Key
  private String category;

  @Override
  public Category clone() {
    return (Category) super.clone();
  }

  @Override
  public Category set(String fieldName, Object value) {
    return (Category) super.set(fieldName, value);
  }
}
