/*
 * Turns a transaction back by its RRN, trying a reversal first and a refund second, and ends every
 * path in exactly one listener callback. The reversal step calls AcceptSDK.reverseTransaction. A
 * connection failure or HTTP 401 stops the method at once. An HTTP 422, or a body that is not
 * reversed, leads on to the refund step only when withRefunds is set. The refund step calls
 * AcceptSDK.refundTransaction and sorts its outcome the same way. When neither step applies, the
 * listener hears that the transaction is neither reversible nor refundable.
 */
package de.evlabex.accept.sdk.backend;

import de.evlabex.accept.sdk.AcceptSDK;

/**
 * Helper for reversals of transactions, with refund as fallback.
 * Runs synchronously on the calling thread and reports the outcome to the given listener.
 */
public class AcceptTransactionReverter {

    public void revertTransaction(final boolean firstTryToReverse, final boolean withRefunds, final String rrn, final Listener listener) {

        // 1. use reverse
        boolean allowRefund = false;
        // With firstTryToReverse false the reversal is skipped and the refund runs only when
        // withRefunds is true. With both flags false the call ends in
        // onTransactionNotReversibleAndNotRefundable without contacting the backend.
        if (firstTryToReverse) {
            AcceptBackendService.Response<AcceptTransaction, AcceptReverseErrors> reverseResp = AcceptSDK.reverseTransaction(rrn);
            if (reverseResp.hasError()) {
                AcceptBackendService.Error reverseError = reverseResp.getError();
                if (reverseError.type == AcceptBackendService.Error.ErrorType.IO) {
                    listener.onConnectionError();
                    return;
                }

                if (reverseError.type == AcceptBackendService.Error.ErrorType.HTTP && reverseError.httpErrorCode == 401) {
                    listener.onSessionExpired();
                    return;
                }

                // Only a 422 with withRefunds set lets a failed reversal move on to a refund. Any
                // other HTTP code, or a 422 without refunds, is reported with the RRN in front of
                // the error text.
                if (reverseError.type == AcceptBackendService.Error.ErrorType.HTTP && reverseError.httpErrorCode == 422 && withRefunds) {
                    // refund as fallback.
                    allowRefund = true;
                } else {
                    listener.onReverseUnknownError(rrn + " " + reverseError.toString());
                    return;
                }
            } else {
                AcceptTransaction reversisTransaction = reverseResp.getBody();
                if (reversisTransaction.status == AcceptTransaction.Status.reversed) {
                    listener.onReversed();
                    return;
                } else if (withRefunds) {
                    allowRefund = true;
                } else {
                    listener.onReverseUnknownError(reversisTransaction.lastReversal.technicalMessage);
                    return;
                }
            }
        } else {
            allowRefund = withRefunds;
        }


        // 2. use refund
        if (allowRefund) {
            AcceptBackendService.Response<AcceptTransaction, AcceptRefundErrors> refundResp = AcceptSDK.refundTransaction(rrn);

            if (refundResp.hasError()) {    // the refund failed as well..
                AcceptBackendService.Error refundError = refundResp.getError();
                if (refundError.type == AcceptBackendService.Error.ErrorType.IO) {
                    listener.onConnectionError();
                    return;
                }

                if (refundError.type == AcceptBackendService.Error.ErrorType.HTTP && refundError.httpErrorCode == 401) {
                    listener.onSessionExpired();
                    return;
                }

                // A 422 on the refund is reported as neither reversible nor refundable, while any
                // other error goes to onRefundUnknownError with the RRN prefixed.
                if (refundError.type == AcceptBackendService.Error.ErrorType.HTTP && refundError.httpErrorCode == 422) {
                    listener.onTransactionNotReversibleAndNotRefundable();
                } else {
                    listener.onRefundUnknownError(rrn + " " + refundError.toString());
                }

                return;
            }

            AcceptTransaction refundTrnx = refundResp.getBody();
            if (refundTrnx.status == AcceptTransaction.Status.refunded) {
                listener.onRefunded();
            } else {
                // A body whose status is not refunded is reported with the last refund's technical
                // message when one exists. Otherwise the status itself is reported, as
                // "Transaction status not changed: " followed by it.
                if (refundTrnx.lastRefund != null) {
                    listener.onRefundUnknownError(rrn + " " + refundTrnx.lastRefund.technicalMessage);

                } else {
                    listener.onRefundUnknownError("Transaction status not changed: " + refundTrnx.status);
                }
            }
            return;
        }
        listener.onTransactionNotReversibleAndNotRefundable();
    }

    public interface Listener {
        void onConnectionError();

        void onSessionExpired();

        void onReversed();

        /**
         * Returned message must be technical.
         */
        void onReverseUnknownError(String msg);

        void onRefunded();

        void onRefundUnknownError(String msg);

        void onTransactionNotReversibleAndNotRefundable();
    }


}
