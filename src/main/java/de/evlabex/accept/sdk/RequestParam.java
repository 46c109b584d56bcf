package de.evlabex.accept.sdk;

/**
 * Values a request takes from the SDK when it runs: the session token, the API URL and version.
 */
public enum RequestParam {
    AUTH_TOKEN, API_URL, API_VERSION
}
