/*
 * Holds the client credentials and the base path for API calls, plus a fixed version segment. The
 * constructor appends "/" when it is missing, so "base" becomes "base/" and the version can be
 * joined on directly; apiPath must not be null.
 */
package de.evlabex.accept.sdk.model;

public class ApiConfiguration {

  private final String API_VERSION = "api/v2/";

  private final String apiPath;
  private final String clientId;
  private final String clientSecret;

  public ApiConfiguration(String apiPath, String clientId, String clientSecret) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;

    if (!apiPath.endsWith("/")) {
      apiPath = apiPath + "/";
    }
    this.apiPath = apiPath;
  }

  public String getApiVersion() {
    return API_VERSION;
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public String getApiPath() {
    return apiPath;
  }
}
