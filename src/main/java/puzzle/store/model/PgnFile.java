/*
 * Maps a JSON object whose single pgnFile string is read through getPgnFile; clone and set return
 * PgnFile so calls can chain.
 */
package puzzle.store.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for PgnFile.
 */
public final class PgnFile extends GenericJson {

  @Key
  private String pgnFile;

  @Override
  public PgnFile clone() {
    return (PgnFile) super.clone();
  }

  public String getPgnFile() {
    return pgnFile;
  }

  @Override
  public PgnFile set(String fieldName, Object value) {
    return (PgnFile) super.set(fieldName, value);
  }
}
