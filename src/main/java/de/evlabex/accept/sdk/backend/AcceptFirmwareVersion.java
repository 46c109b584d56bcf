package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The terminal firmware the backend offers: its version and the URL of its zip.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AcceptFirmwareVersion {
    public String version;
    public String url;
}
