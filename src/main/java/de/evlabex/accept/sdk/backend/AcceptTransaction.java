package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A transaction as the backend answers it: its state and its last reversal and refund.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AcceptTransaction {

    public enum Status {
        approved, rejected, pending, refunded, reversed
    }

    /** The outcome of a reversal or refund attempt. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attempt {
        @JsonProperty("technical_message")
        public String technicalMessage;
    }

    @JsonProperty("transaction_id")
    public String transactionId;
    public Status status;
    @JsonProperty("last_reversal")
    public Attempt lastReversal;
    @JsonProperty("last_refund")
    public Attempt lastRefund;
}
