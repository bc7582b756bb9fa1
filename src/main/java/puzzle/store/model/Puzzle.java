/*
 * Maps one puzzle entry from JSON as thirteen Key string fields. Nine fields have fluent setters
 * that return this, so a Puzzle can be built in one chained expression, and twelve have getters.
 */
package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Puzzle with key-value info
 */
public final class Puzzle extends GenericJson {

  /**
   * Takes a string rather than a number, as the JSON field does, and does no parsing or checking.
   */
  public Puzzle setCountOfPuzzles(String countOfPuzzles) {
    this.countOfPuzzles = countOfPuzzles;
    return this;
  }

  public Puzzle setDesc(String desc) {
    this.desc = desc;
    return this;
  }

  public Puzzle setFile(String file) {
    this.file = file;
    return this;
  }

  public Puzzle setIcon(String icon) {
    this.icon = icon;
    return this;
  }

  public Puzzle setLevel(String level) {
    this.level = level;
    return this;
  }

  public Puzzle setProductId(String productId) {
    this.productId = productId;
    return this;
  }

  public Puzzle setPublisherId(String publisherId) {
    this.publisherId = publisherId;
    return this;
  }

  public Puzzle setPublisherName(String publisherName) {
    this.publisherName = publisherName;
    return this;
  }

  public Puzzle setTitle(String title) {
    this.title = title;
    return this;
  }

  /**
   * category has no getter or setter, so it can be reached only through the generic get and set
   * inherited from GenericJson.
   */
  @Key
  private String category;

  @Key
  private String countOfPuzzles;

  @Key
  private String desc;

  /**
   * featureGraphic, price and publishedDate have getters but no setters, so they are filled by
   * parsing or by set.
   */
  @Key
  private String featureGraphic;

  @Key
  private String file;

  @Key
  private String icon;

  @Key
  private String level;

  @Key
  private String price;

  @Key
  private String productId;

  @Key
  private String publishedDate;

  @Key
  private String publisherId;

  @Key
  private String publisherName;

  @Key
  private String title;

  @Override
  public Puzzle clone() {
    return (Puzzle) super.clone();
  }

  public String getCountOfPuzzles() {
    return countOfPuzzles;
  }

  public String getDesc() {
    return desc;
  }

  public String getFeatureGraphic() {
    return featureGraphic;
  }

  public String getFile() {
    return file;
  }

  public String getIcon() {
    return icon;
  }

  public String getLevel() {
    return level;
  }

  public String getPrice() {
    return price;
  }

  public String getProductId() {
    return productId;
  }

  public String getPublishedDate() {
    return publishedDate;
  }

  public String getPublisherId() {
    return publisherId;
  }

  public String getPublisherName() {
    return publisherName;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Unlike the typed setters, this writes any key by name; a key with no declared field goes into
   * the unknown-key map.
   */
  @Override
  public Puzzle set(String fieldName, Object value) {
    return (Puzzle) super.set(fieldName, value);
  }
}
