/*
 * Holds the error_code and technical_message of a refused reversal; reverse parses it only for
 * non-2xx answers with a body.
 */
package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body of a refused reversal (422).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AcceptReverseErrors {
    @JsonProperty("error_code")
    public String errorCode;
    @JsonProperty("technical_message")
    public String technicalMessage;
}
