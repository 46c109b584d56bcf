/*
 * Runs an app's typical session against a local AcceptBackend and prints each outcome. The session
 * is init with the Spire extension, login, a cash payment, the payment list, a refund and a
 * re-fetch, then connecting a terminal and making a chip payment on it. Each asynchronous call
 * goes through run, which waits through Ui.waitFor and prints ok or the failure message. run
 * returns the value whether or not the call succeeded, so a failure does not stop the steps that
 * follow. The backend is stopped in finally, whatever happens.
 */
package example;

import de.evlabex.accept.extension.SpireExtension;
import de.evlabex.accept.extension.TerminalPaymentTest;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.OnRequestFinishedListener;
import de.evlabex.accept.sdk.RequestNotStartedException;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.CardEntryType;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;
import de.evlabex.accept.sdk.cnp.observer.CNPListener;
import de.evlabex.accept.sdk.cnp.observer.ProcessResult;
import de.evlabex.accept.sdk.cnp.observer.ProcessState;
import de.evlabex.accept.sdk.cnp.observer.TerminalEvent;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.model.TerminalInfo;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.security.Security;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AcceptBackend;
import standin.SpireTerminal;
import testutil.TerminalLink;
import testutil.Ui;

/**
 * The payment SDK as an app uses it, against the backend stand-in: init with the Spire terminal
 * extension, log in, a cash payment, the payment list, a refund, then the stand-in terminal
 * connected over Bluetooth. Run it with mvn -B -ntp test -Dtest=SdkExample (it is not one of
 * the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * This has the same shape as AcceptSDKTest.Job: one SDK call that is given the listener.
     */
    interface Job<T> {
        void start(OnRequestFinishedListener<T> listener) throws RequestNotStartedException;
    }

    /** Starts the job and waits for its listener, as an app's main thread would. */
    static <T> T run(String what, Job<T> job) throws RequestNotStartedException {
        // The result and the value are stored as one array so that the poll sees both together.
        AtomicReference<Object[]> done = new AtomicReference<>();
        job.start((result, value) -> done.set(new Object[]{result, value}));
        Ui.waitFor(() -> done.get() != null);
        ApiResult result = (ApiResult) done.get()[0];
        System.out.println(what + ": " + (result.isSuccess() ? "ok" : "failed, " + result.getMessage()));
        // This is an unchecked cast, so the caller's type must match what the SDK method delivers.
        @SuppressWarnings("unchecked") T value = (T) done.get()[1];
        return value;
    }

    @Test
    public void example() throws Exception {
        Security.addProvider(new BouncyCastleProvider()); // Android has it built in
        AcceptBackend backend = new AcceptBackend().addUser("anna", "secret").setUserData(AcceptBackend.demoUserData());
        // Port 0 leaves the choice of port to the server. The returned path is passed to init.
        String apiPath = backend.start(0);
        try {
            AcceptSDK.init(RuntimeEnvironment.getApplication(), apiPath, "demo-client", "demo-secret");
            // The extension is registered before getCNPController looks it up by the name
            // "SpireExtension".
            AcceptSDK.addExtension(new SpireExtension(RuntimeEnvironment.getApplication()));
            run("login", l -> AcceptSDK.login("anna", "secret", l));

            AcceptSDK.startPayment(AcceptSDK.TransactionType.CASH_PAYMENT);
            AcceptSDK.addPaymentItem(new PaymentItem(2, "Cappuccino", new BigDecimal("3.20"), 19f));
            Payment paid = run("cash payment", AcceptSDK::postCashPayment);
            // 2 x 3.20 gives a total of 6.40.
            System.out.println("  " + paid.getTransactionId() + " " + paid.getTotalAmount() + " " + paid.getCurrency() + " " + paid.getStatus());

            List<Payment> payments = run("payment list", l -> AcceptSDK.getPayments(1, 20, null, null, null, null, null, null, null, l));
            for (Payment payment : payments)
                System.out.println("  " + payment.getTransactionId() + " " + payment.getTotalAmount() + " " + payment.getStatus());

            run("refund " + paid.getTransactionId(), l -> AcceptSDK.refundPayment(paid.getTransactionId(), l));
            // The payment is fetched again so that the status printed shows the refund.
            Payment refunded = run("payment " + paid.getTransactionId(), l -> AcceptSDK.getPayment(paid.getTransactionId(), l));
            System.out.println("  now " + refunded.getStatus());

            // The link is created before the controller is asked for bound devices, and the first
            // of those is used below.
            TerminalLink link = new TerminalLink(12345678, "1.2.3"); // the stand-in terminal, paired
            CNPController<?> terminal = AcceptSDK.getCNPController("SpireExtension", false, false);
            System.out.println("extension SpireExtension: controller " + terminal.getDeviceType()
                    + ", paired " + terminal.getBoundDevices().get(0).getAddress());
            AtomicReference<String> connected = new AtomicReference<>();
            // Connecting is asynchronous. Success or the error message is recorded, and the wait
            // below polls for either.
            terminal.connectAndConfigure(terminal.getBoundDevices().get(0), new CNPController.ConfigureListener() {
                public void onConfigurationStarted() {
                }

                public void onConfigureSuccess(boolean restartRequired) {
                    connected.set("connected");
                }

                public void onConfigureError(String message) {
                    connected.set("failed, " + message);
                }
            });
            Ui.waitFor(() -> connected.get() != null);
            // Terminal info is read only after configuration has completed.
            TerminalInfo info = AcceptSDK.getTerminalInfo();
            System.out.println("terminal: " + connected.get() + ", serial " + info.serialNumber + ", firmware "
                    + info.firmwareVersion + " (" + info.familyName + ")");

            // a chip payment on the terminal: the stand-in's card, approved online by the stand-in backend
            backend.addCard("4761739001010010", "1234", "100.00");
            link.terminal.insertCard(new SpireTerminal.Card("4761739001010010", "2512", "BERG/ANNA", "A0000000031010", "VISA DEBIT", "1234"));
            AtomicReference<ProcessResult> finished = new AtomicReference<>();
            // The listener is set before the payment starts, so onProcessFinished cannot be
            // missed.
            terminal.setCNPListener(new CNPListenerAdapter() {
                @Override
                public void onProcessFinished(ProcessResult result, Exception errorException) {
                    finished.set(result);
                }
            }, false);
            AcceptSDK.startPayment(AcceptSDK.TransactionType.CARD_PAYMENT);
            AcceptSDK.addPaymentItem(new PaymentItem(1, "Lunch", new BigDecimal("12.50"), 19f));
            // The payment uses chip entry (ICC) with the configuration taken from
            // TerminalPaymentTest.
            AcceptSDK.startTerminalPayment(CardEntryType.ICC, false, TerminalPaymentTest.configuration());
            Ui.waitFor(() -> finished.get() != null);
            Payment card = finished.get().getPayment();
            System.out.println("chip payment: " + finished.get().getOutcome() + ", " + card.getTransactionId() + " "
                    + card.getTotalAmount() + " " + card.getCardNumber());
            // The terminal is disconnected before the backend stops in finally.
            terminal.disconnect();
        } finally {
            // This runs even if a step throws, so the server is always released.
            backend.stop();
        }
    }

    /** A listener that hears only what it overrides. */
    static class CNPListenerAdapter implements CNPListener {
        /**
         * Every callback is empty. Subclasses override only the ones they need, as the chip
         * payment does with onProcessFinished.
         */
        public void onAdapterEvent(AdapterEvent event) {
        }

        public void onTerminalEvent(TerminalEvent event) {
        }

        public void onConnectionStarted() {
        }

        public void onConnectionEstablished(boolean restartRequired) {
        }

        public void onProcessStarted() {
        }

        public void onProcessUpdate(ProcessState state) {
        }

        public void onProcessFinished(ProcessResult result, Exception errorException) {
        }
    }
}
