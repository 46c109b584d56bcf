/*
 * Runs card payments through AcceptSDK and SpireExtension against a backend that holds one card
 * and a TerminalLink terminal. setUp logs in and connects over Bluetooth, and its listener records
 * process updates, the finished result and its exception. Each test places the card on the
 * terminal, starts a payment through start or pay, waits for the finished result, and checks the
 * outcome, the payment status, the backend's records and the outcome the terminal logged. Calls go
 * in a fixed order: startPayment, then items and any cash back, then startTerminalPayment with
 * configuration().
 */
package de.evlabex.accept.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evlabex.accept.extension.thyron.SpireBluetoothDevice;
import de.evlabex.accept.extension.thyron.ThyronPreferences;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.backend.AcceptTerminalAidConfiguration;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.CardEntryType;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;
import de.evlabex.accept.sdk.cnp.observer.CNPListener;
import de.evlabex.accept.sdk.cnp.observer.ProcessResult;
import de.evlabex.accept.sdk.cnp.observer.ProcessState;
import de.evlabex.accept.sdk.cnp.observer.TerminalEvent;
import de.evlabex.accept.sdk.model.CashBackItem;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentItem;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AcceptBackend;
import standin.SpireTerminal;
import testutil.TerminalLink;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class TerminalPaymentTest {

    /**
     * The same number is given to the backend's card and to the card on the terminal, so the
     * backend recognises the card the terminal reads.
     */
    private static final String PAN = "4761739001010010";

    /**
     * The card's PIN is 1234. wrongPinIsDeclinedByTheIssuer types a different one.
     */
    private final AcceptBackend backend = new AcceptBackend().addUser("anna", "secret")
            .setUserData(AcceptBackend.demoUserData()).addCard(PAN, "1234", "100.00");
    /**
     * Set by onProcessFinished. Payments wait for it to become non-null, so a test that pays twice
     * clears it in between.
     */
    private final AtomicReference<ProcessResult> finished = new AtomicReference<>();
    private final AtomicReference<Exception> error = new AtomicReference<>();
    /**
     * Holds "started" and then each state's code in arrival order. Tests search it for codes such
     * as SMARTCARD_INSERTED and SIGNATURE_REQUIRED.
     */
    private final List<String> updates = new ArrayList<>();
    private CNPController<?> controller;
    private TerminalLink link;

    @Before
    public void setUp() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        ReflectionHelpers.setStaticField(ThyronPreferences.class, "mInstance", null);
        AcceptSDK.init(RuntimeEnvironment.getApplication(), backend.start(0), "demo-client", "demo-secret");
        AcceptSDK.addExtension(new SpireExtension(RuntimeEnvironment.getApplication()));
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        AcceptSDK.login("anna", "secret", (result, nothing) -> loggedIn.set(result.isSuccess()));
        // The connection below is made only after the login callback has answered.
        Ui.waitFor(() -> loggedIn.get() != null);

        link = new TerminalLink(12345678, "1.2.3");
        controller = AcceptSDK.getCNPController("SpireExtension", false, false);
        AtomicReference<Boolean> established = new AtomicReference<>();
        controller.setCNPListener(new CNPListener() {
            public void onAdapterEvent(AdapterEvent event) {
            }

            public void onTerminalEvent(TerminalEvent event) {
            }

            public void onConnectionStarted() {
            }

            public void onConnectionEstablished(boolean restartRequired) {
                established.set(true);
            }

            public void onProcessStarted() {
                updates.add("started");
            }

            public void onProcessUpdate(ProcessState state) {
                updates.add(state.getCode());
            }

            public void onProcessFinished(ProcessResult result, Exception errorException) {
                error.set(errorException);
                finished.set(result);
            }
        }, false);
        controller.connectAndConfigure(new SpireBluetoothDevice(link.device, TerminalLink.ADDRESS), null);
        // Every test begins with the terminal already connected, signalled by
        // onConnectionEstablished.
        Ui.waitFor(() -> established.get() != null);
    }

    @After
    public void tearDown() {
        controller.destroy(true);
        backend.stop();
    }

    /** The terminal configuration for Visa (AID A0000000031010) in Germany. */
    public static AcceptTerminalConfiguration configuration() {
        AcceptTerminalConfiguration config = new AcceptTerminalConfiguration();
        config.emvTerminalType = "22";
        config.terminalCountryCode = "DE";
        config.terminalCapabilities = "E0F8C8";
        config.terminalAdditionalCapabilities = "6000F0A001";
        config.currencyCode = "EUR";
        config.merchantCategoryCode = "5814";
        config.merchantName = "Berg Cafe";
        config.applicationTid.put("default", "TID00001");
        config.applicationMid.put("default", "MID000000000001");
        AcceptTerminalAidConfiguration visa = new AcceptTerminalAidConfiguration();
        visa.emvTacDefault = "DC4000A800";
        visa.emvTacDenial = "0010000000";
        visa.emvTacOnline = "DC4004F800";
        visa.emvApplicationVersionNumber = "008C";
        visa.emvFloorLimit = "0";
        visa.emvThresholdValue = "0";
        visa.emvTargetPercentage = "0";
        visa.emvMaxTargetPercentage = "0";
        visa.acquirerIdentifier = "12345";
        visa.emvForceOnline = "1";
        visa.emvTransactionType = "00";
        // Keyed by the same AID as the card from card(), so this entry applies to every payment in
        // these tests.
        config.aidConfigurations.put("A0000000031010", visa);
        return config;
    }

    /** The stand-in's card, whose holder types this PIN. */
    private static SpireTerminal.Card card(String pin) {
        // A null pin makes the holder sign instead, which is what paySigned relies on.
        return new SpireTerminal.Card(PAN, "2512", "BERG/ANNA", "A0000000031010", "VISA DEBIT", pin);
    }

    /** Starts a card payment of the amount. */
    private void start(String amount, CardEntryType entry) {
        // Items are added only after startPayment, and the terminal is engaged last.
        AcceptSDK.startPayment(AcceptSDK.TransactionType.CARD_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(1, "lunch", new BigDecimal(amount), 19f));
        AcceptSDK.startTerminalPayment(entry, false, configuration());
    }

    /** Pays with the chip of the card (with a PIN) or with none inserted (no PIN). */
    private ProcessResult pay(String amount, String pin) {
        // With no PIN nothing is inserted, which terminalEndsThePaymentWhenNoCardComes relies on
        // to reach the terminal's timeout.
        if (pin != null)
            link.terminal.insertCard(card(pin));
        start(amount, CardEntryType.ICC);
        Ui.waitFor(() -> finished.get() != null);
        return finished.get();
    }

    @Test
    public void chipPaymentIsApprovedOnline() throws Exception {
        ProcessResult result = pay("12.50", "1234");

        assertEquals(ProcessResult.Outcome.APPROVED, result.getOutcome());
        assertEquals(new BigDecimal("12.50"), result.getPayment().getTotalAmount());
        // The stored number keeps the first six and the last four of the 16 digits and masks the
        // six in between.
        assertEquals("476173******0010", result.getPayment().getCardNumber());
        // The SDK log carries the same masked number, followed by "=".
        assertTrue(L.getLogs().contains("Masked t2: 476173******0010="));
        assertTrue(updates.contains("started"));
        assertTrue(updates.contains("SMARTCARD_INSERTED"));
        // The terminal records one outcome per payment, and this payment's is the first.
        assertEquals("approved", link.terminal.getOutcomes().get(0));
        AtomicReference<List<Payment>> listed = new AtomicReference<>();
        // The backend's payment list shows this transaction first.
        AcceptSDK.getPayments(1, 20, null, null, null, null, null, null, null, (r, payments) -> listed.set(payments));
        Ui.waitFor(() -> listed.get() != null);
        assertEquals(result.getPayment().getTransactionId(), listed.get().get(0).getTransactionId());
    }

    /** Pays with a card its holder signs for; the app hands in the signature when the controller asks. */
    private ProcessResult paySigned(byte[] signature) {
        link.terminal.insertCard(card(null));
        start("12.50", CardEntryType.ICC);
        // A shared updates list is fine here, because each test runs on a fresh instance, so
        // SIGNATURE_REQUIRED can only come from this payment.
        Ui.waitFor(() -> updates.contains("SIGNATURE_REQUIRED"));
        AcceptSDK.setSignatureBytes(signature);
        Ui.waitFor(() -> finished.get() != null);
        return finished.get();
    }

    @Test
    public void aChipPaymentSignedForIsCertifiedWithTheSignature() throws Exception {
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xFF};
        ProcessResult result = paySigned(signature);

        assertEquals(ProcessResult.Outcome.APPROVED, result.getOutcome());
        assertEquals("approved signed", link.terminal.getOutcomes().get(0));
        List<String> received = link.terminal.getReceived();
        // The last three packets the terminal received have codes 47, 54 and 54.
        assertEquals(Arrays.asList("47", "54", "54"), received.subList(received.size() - 3, received.size()));
        String id = result.getPayment().getTransactionId();
        // The backend keeps the signature bytes under the transaction id and returns them
        // unchanged.
        assertArrayEquals(signature, backend.getSignature(id));
        AtomicReference<Payment> listed = new AtomicReference<>();
        AcceptSDK.getPayment(id, (r, payment) -> listed.set(payment));
        Ui.waitFor(() -> listed.get() != null);
        assertTrue(listed.get().isSigned());

        // A cash payment made afterwards is not signed, so the signature belongs to the card
        // payment alone.
        AcceptSDK.startPayment(AcceptSDK.TransactionType.CASH_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(1, "water", new BigDecimal("1.00"), 19f));
        AtomicReference<Payment> cash = new AtomicReference<>();
        AcceptSDK.postCashPayment((r, payment) -> cash.set(payment));
        Ui.waitFor(() -> cash.get() != null);
        assertFalse(cash.get().isSigned());
    }

    @Test
    public void aSignatureTheAttendantRefusesReversesThePayment() {
        // The terminal refuses the signature. The payment then ends with status REVERSED, while
        // its outcome reads DECLINED.
        link.terminal.setSignatureAccepted(false);
        ProcessResult result = paySigned(new byte[]{1});

        assertEquals(ProcessResult.Outcome.DECLINED, result.getOutcome());
        assertEquals(AcceptSDK.Status.REVERSED, result.getPayment().getStatus());
        assertEquals("declined signature", link.terminal.getOutcomes().get(0));
    }

    @Test
    public void wrongPinIsDeclinedByTheIssuer() {
        ProcessResult result = pay("12.50", "4321");

        assertEquals(ProcessResult.Outcome.DECLINED, result.getOutcome());
        assertEquals(AcceptSDK.Status.REJECTED, result.getPayment().getStatus());
        // 55 is the error code the test expects for the wrong PIN.
        assertEquals(55, result.getPayment().getErrorCode());
        assertEquals("declined", link.terminal.getOutcomes().get(0));
    }

    @Test
    public void cancelledPaymentEndsCancelled() {
        link.terminal.insertCard(card("1234"));
        start("9.00", CardEntryType.ICC);
        // Cancels right after starting, with the card already inserted. The exception message ends
        // with the terminal's termination code.
        controller.cancel();
        Ui.waitFor(() -> finished.get() != null);

        assertEquals(ProcessResult.Outcome.CANCELLED, finished.get().getOutcome());
        assertTrue(error.get().getMessage().endsWith("EPOS_TRANSACTION_TERMINATED"));
        assertEquals("terminated", link.terminal.getOutcomes().get(0));
    }

    @Test
    public void terminalEndsThePaymentWhenNoCardComes() {
        // No card and no PIN: the terminal times out, and the result is TERMINATED rather than
        // CANCELLED.
        ProcessResult result = pay("9.00", null);

        assertEquals(ProcessResult.Outcome.TERMINATED, result.getOutcome());
        assertTrue(error.get().getMessage().endsWith("POSMATE_USER_TIME_OUT"));
    }

    @Test
    public void withoutTheIssuerTheTerminalDecidesOffline() {
        // With the issuer unreachable the terminal decides by itself. 20.00 is approved and 30.00
        // declined, the terminal logs both as offline decisions, and the statuses follow as
        // APPROVED and REJECTED.
        backend.setIssuerReachable(false);

        ProcessResult small = pay("20.00", "1234");
        assertEquals(ProcessResult.Outcome.APPROVED, small.getOutcome());
        assertEquals(AcceptSDK.Status.APPROVED, small.getPayment().getStatus());

        // pay waits for finished to become non-null, so the first result is cleared before the
        // second payment starts.
        finished.set(null);
        ProcessResult large = pay("30.00", "1234");
        assertEquals(ProcessResult.Outcome.DECLINED, large.getOutcome());
        assertEquals(AcceptSDK.Status.REJECTED, large.getPayment().getStatus());
        assertEquals(Arrays.asList("approved offline", "declined offline"), link.terminal.getOutcomes());
    }

    @Test
    public void swipedCardIsAuthorisedOnline() {
        link.terminal.swipeCard(card("1234"));
        // The entry type matches how the card was presented: swiped, not inserted.
        start("14.00", CardEntryType.SWIPE);
        Ui.waitFor(() -> finished.get() != null);

        assertEquals(ProcessResult.Outcome.APPROVED, finished.get().getOutcome());
        assertEquals(new BigDecimal("14.00"), finished.get().getPayment().getTotalAmount());
        assertTrue(updates.contains("CARD_SWIPED"));
        // Waits for the terminal's record instead of checking it once, so a record made after the
        // finished callback still counts.
        Ui.waitFor(() -> link.terminal.getOutcomes().contains("approved swiped"));
    }

    @Test
    public void cashBackIsAskedAndPaidOutWithThePurchase() {
        link.terminal.insertCard(card("1234"));
        AcceptSDK.startPayment(AcceptSDK.TransactionType.CARD_PAYMENT);
        // The 10.00 cash back reaches the terminal but is not part of the payment total of 20.00.
        AcceptSDK.setPaymentCashBack(new CashBackItem("cash", new BigDecimal("10.00")));
        AcceptSDK.addPaymentItem(new PaymentItem(1, "lunch", new BigDecimal("20.00"), 19f));
        AcceptSDK.startTerminalPayment(CardEntryType.ICC, false, configuration());
        Ui.waitFor(() -> finished.get() != null);

        assertEquals(ProcessResult.Outcome.APPROVED, finished.get().getOutcome());
        assertEquals(new BigDecimal("10.00"), link.terminal.getCashBack());
        assertEquals(new BigDecimal("20.00"), finished.get().getPayment().getTotalAmount());
    }
}
