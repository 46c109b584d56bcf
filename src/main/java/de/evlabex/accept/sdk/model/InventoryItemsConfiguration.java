/*
 * Jackson maps the JSON keys version, url and md5 onto the public fields; toString joins all three
 * for display.
 */
package de.evlabex.accept.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InventoryItemsConfiguration {
  @JsonProperty("version")
  public int version;
  @JsonProperty("url")
  public String url;
  @JsonProperty("md5")
  public String md5;

  @Override
  public String toString() {
    return "Version: " + version + " url: " + url + " md5: " + md5;
  }
}
