/*
 * JSON model for a publisher. The Google API client's parser fills each @Key field from the
 * property of the same name, and the getters return the values as parsed. clone and set are
 * overridden only to narrow the return type to Publisher, so calls chain without casts.
 */
package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for Publisher.
 */
public final class Publisher extends GenericJson {

  @Key
  private String desc;

  @Key
  private String featureGraphic;

  @Key
  private String icon;

  @Key
  private String publisherId;

  @Key
  private String publisherName;

  /**
   * Parsed from a JSON array, with the element type taken from the generic field declaration.
   */
  @Key
  private List<Puzzle> puzzles;

  @Override
  public Publisher clone() {
    return (Publisher) super.clone();
  }

  /**
   * Returns null when the JSON had no desc property.
   */
  public String getDesc() {
    return desc;
  }

  public String getIcon() {
    return icon;
  }

  public String getPublisherId() {
    return publisherId;
  }

  public String getPublisherName() {
    return publisherName;
  }

  @Override
  public Publisher set(String fieldName, Object value) {
    return (Publisher) super.set(fieldName, value);
  }
}
