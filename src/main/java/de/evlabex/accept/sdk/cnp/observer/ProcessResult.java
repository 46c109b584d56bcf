package de.evlabex.accept.sdk.cnp.observer;

import de.evlabex.accept.sdk.model.Payment;

/**
 * How the payment process ended, with the payment where the backend made one.
 */
public class ProcessResult {

    public enum Outcome {
        APPROVED, DECLINED, CANCELLED, TERMINATED
    }

    private final Outcome outcome;
    private final Payment payment;

    public ProcessResult(Outcome outcome, Payment payment) {
        this.outcome = outcome;
        this.payment = payment;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public Payment getPayment() {
        return payment;
    }
}
