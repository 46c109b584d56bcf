package example;

import de.evlabex.accept.extension.SpireExtension;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.OnRequestFinishedListener;
import de.evlabex.accept.sdk.RequestNotStartedException;
import de.evlabex.accept.sdk.cnp.CNPController;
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

    interface Job<T> {
        void start(OnRequestFinishedListener<T> listener) throws RequestNotStartedException;
    }

    /** Starts the job and waits for its listener, as an app's main thread would. */
    static <T> T run(String what, Job<T> job) throws RequestNotStartedException {
        AtomicReference<Object[]> done = new AtomicReference<>();
        job.start((result, value) -> done.set(new Object[]{result, value}));
        Ui.waitFor(() -> done.get() != null);
        ApiResult result = (ApiResult) done.get()[0];
        System.out.println(what + ": " + (result.isSuccess() ? "ok" : "failed, " + result.getMessage()));
        @SuppressWarnings("unchecked") T value = (T) done.get()[1];
        return value;
    }

    @Test
    public void example() throws Exception {
        Security.addProvider(new BouncyCastleProvider()); // Android has it built in
        AcceptBackend backend = new AcceptBackend().addUser("anna", "secret").setUserData(AcceptBackend.demoUserData());
        String apiPath = backend.start(0);
        try {
            AcceptSDK.init(RuntimeEnvironment.getApplication(), apiPath, "demo-client", "demo-secret");
            AcceptSDK.addExtension(new SpireExtension(RuntimeEnvironment.getApplication()));
            run("login", l -> AcceptSDK.login("anna", "secret", l));

            AcceptSDK.startPayment(AcceptSDK.TransactionType.CASH_PAYMENT);
            AcceptSDK.addPaymentItem(new PaymentItem(2, "Cappuccino", new BigDecimal("3.20"), 19f));
            Payment paid = run("cash payment", AcceptSDK::postCashPayment);
            System.out.println("  " + paid.getTransactionId() + " " + paid.getTotalAmount() + " " + paid.getCurrency() + " " + paid.getStatus());

            List<Payment> payments = run("payment list", l -> AcceptSDK.getPayments(1, 20, null, null, null, null, null, null, null, l));
            for (Payment payment : payments)
                System.out.println("  " + payment.getTransactionId() + " " + payment.getTotalAmount() + " " + payment.getStatus());

            run("refund " + paid.getTransactionId(), l -> AcceptSDK.refundPayment(paid.getTransactionId(), l));
            Payment refunded = run("payment " + paid.getTransactionId(), l -> AcceptSDK.getPayment(paid.getTransactionId(), l));
            System.out.println("  now " + refunded.getStatus());

            TerminalLink link = new TerminalLink(12345678, "1.2.3"); // the stand-in terminal, paired
            CNPController<?> terminal = AcceptSDK.getCNPController("SpireExtension", false, false);
            System.out.println("extension SpireExtension: controller " + terminal.getDeviceType()
                    + ", paired " + terminal.getBoundDevices().get(0).getAddress());
            AtomicReference<String> connected = new AtomicReference<>();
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
            TerminalInfo info = AcceptSDK.getTerminalInfo();
            System.out.println("terminal: " + connected.get() + ", serial " + info.serialNumber + ", firmware "
                    + info.firmwareVersion + " (" + info.familyName + ")");
            terminal.disconnect();
        } finally {
            backend.stop();
        }
    }
}
