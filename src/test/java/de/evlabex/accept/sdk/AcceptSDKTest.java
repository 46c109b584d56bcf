/*
 * Runs AcceptSDK end to end under Robolectric against a local AcceptBackend server that setUp
 * starts and tearDown stops for each test. Each asynchronous SDK call goes through run, which
 * gives the SDK a listener that stores the result and value in a Done, then polls with Ui.waitFor
 * until that Done arrives. Payments use the SDK's current payment, so the calls must come in this
 * order: startPayment, then addPaymentItem and the setters, then a post or preauthorise call. The
 * swiper tests send plug broadcasts before swiping, because the swiper gives no card until one of
 * these has been sent.
 */
package de.evlabex.accept.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import de.evlabex.accept.sdk.cnp.PreAuthResultCodeType;
import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.model.PaymentStatistics;
import de.evlabex.accept.sdk.swiper.Card;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AcceptBackend;
import standin.MagstripeSwiper;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class AcceptSDKTest {

    /** A starter of the SDK, given the listener. */
    interface Job<T> {
        /**
         * Implementations call exactly one SDK method and pass the listener to it. A
         * RequestNotStartedException thrown at once leaves run before any waiting starts.
         */
        void start(OnRequestFinishedListener<T> listener) throws RequestNotStartedException;
    }

    /** The request's outcome. */
    static class Done<T> {
        /**
         * This is read by the tests through isSuccess, getCode and getMessage. The failure cases
         * check only this field.
         */
        ApiResult result;
        /**
         * This is the SDK's typed payload for the request. It is read only where the test expects
         * the call to succeed.
         */
        T value;
    }

    /**
     * The regex is stored on the backend as custom data. The login test polls getCcNumbeRegex
     * until it returns this same string.
     */
    private final AcceptBackend backend = new AcceptBackend().addUser("anna", "secret")
            .setUserData(AcceptBackend.demoUserData()).putCustomData("cc_card_number_regex", "^;(\\d{13,19})=");

    @Before
    public void setUp() throws Exception {
        // Android brings the Bouncy Castle provider for the SDK's BKS key stores; the JVM does not
        Security.addProvider(new BouncyCastleProvider());
        // start(0) returns the API path that init needs. init runs again before every test because
        // each test starts a fresh backend.
        AcceptSDK.init(RuntimeEnvironment.getApplication(), backend.start(0), "demo-client", "demo-secret");
    }

    @After
    public void tearDown() {
        // This releases the server so the next test can start its own. Nothing here resets the
        // SDK's login state.
        backend.stop();
    }

    static <T> Done<T> run(Job<T> job) throws RequestNotStartedException {
        // The AtomicReference carries the Done from whichever thread runs the listener to the
        // thread that polls.
        AtomicReference<Done<T>> done = new AtomicReference<>();
        job.start((result, value) -> {
            Done<T> d = new Done<>();
            d.result = result;
            d.value = value;
            // The Done is published only after both fields are set, so the poll never reads a
            // half-filled Done.
            done.set(d);
        });
        // This blocks until the listener has fired. How long it waits before giving up is decided
        // by Ui.waitFor.
        Ui.waitFor(() -> done.get() != null);
        return done.get();
    }

    private void login() throws RequestNotStartedException {
        // Every test that talks to the backend after this depends on this login succeeding first.
        assertTrue(run(l -> AcceptSDK.login("anna", "secret", l)).result.isSuccess());
    }

    private Payment cash(String... prices) throws RequestNotStartedException {
        // Each price becomes one item with quantity 1 at 19 percent tax. For example, cash("2.50",
        // "1.20") gives a total of 3.70.
        AcceptSDK.startPayment(AcceptSDK.TransactionType.CASH_PAYMENT);
        for (String price : prices)
            AcceptSDK.addPaymentItem(new PaymentItem(1, "coffee", new BigDecimal(price), 19f));
        Done<Payment> done = run(AcceptSDK::postCashPayment);
        // The message is passed along so that a failed assertion shows the backend's reason.
        assertTrue(done.result.getMessage(), done.result.isSuccess());
        return done.value;
    }

    @Test
    public void loginStoresTheMerchantAndTheCardExpressions() throws Exception {
        login();

        assertEquals("EUR", AcceptSDK.getCurrency());
        assertEquals(Arrays.asList(7f, 19f), AcceptSDK.getPrefTaxArray());
        assertEquals("7", AcceptSDK.getMerchantId());
        // The support number is read back from Preferences, which shows that login writes it
        // there.
        assertEquals("+49301234500", new Preferences(RuntimeEnvironment.getApplication()).getCustomerSupportNumber());
        // The regex arrives some time after login has finished, so the test polls for it instead
        // of asserting it directly.
        Ui.waitFor(() -> "^;(\\d{13,19})=".equals(AcceptSDK.getCcNumbeRegex()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Done<Object> done = run(l -> AcceptSDK.login("anna", "wrong", l));

        assertFalse(done.result.isSuccess());
        // A wrong password comes back as Code.Unauthorized rather than as a generic failure.
        assertEquals(ApiResult.Code.Unauthorized, done.result.getCode());
    }

    @Test
    public void expiredSessionIsTerminated() throws Exception {
        login();
        AtomicReference<String> heard = new AtomicReference<>();
        // The receiver is registered before the tokens expire, so the broadcast cannot arrive
        // before anyone is listening.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.set(intent.getAction());
            }
        }, new IntentFilter(AcceptSDKIntents.SESSION_TERMINATED));
        // This makes the stored session token invalid on the server, so the next request is
        // refused.
        backend.expireTokens();

        // The call asks for page 1 with 20 entries per page, and every filter is null.
        Done<List<Payment>> done = run(l -> AcceptSDK.getPayments(1, 20, null, null, null, null, null, null, null, l));

        assertEquals(ApiResult.Code.Unauthorized, done.result.getCode());
        // The SDK answers the Unauthorized reply by broadcasting SESSION_TERMINATED, which arrives
        // asynchronously, so the test polls for it.
        Ui.waitFor(() -> AcceptSDKIntents.SESSION_TERMINATED.equals(heard.get()));
    }

    @Test
    public void cashPaymentsAreListedSearchedAndFetched() throws Exception {
        login();
        Payment first = cash("2.50", "1.20");
        Payment second = cash("4.00");
        assertEquals(new BigDecimal("3.70"), first.getTotalAmount());
        assertEquals(AcceptSDK.Status.APPROVED, first.getStatus());

        List<Payment> all = run((Job<List<Payment>>) l -> AcceptSDK.getPayments(1, 20, null, null, null, null, null, null, null, l)).value;
        // The list is newest first: the payment posted second is at index 0.
        assertEquals(Arrays.asList(second.getTransactionId(), first.getTransactionId()),
                Arrays.asList(all.get(0).getTransactionId(), all.get(1).getTransactionId()));
        // The third argument is a search string. "3.7" matches the 3.70 total of first but not the
        // 4.00 of second, so exactly one payment is found.
        List<Payment> found = run((Job<List<Payment>>) l -> AcceptSDK.getPayments(1, 20, "3.7", null, null, null, null, null, null, l)).value;
        assertEquals(1, found.size());
        assertEquals(first.getTransactionId(), found.get(0).getTransactionId());

        Payment one = run((Job<Payment>) l -> AcceptSDK.getPayment(second.getTransactionId(), l)).value;
        assertEquals(new BigDecimal("4.00"), one.getTotalAmount());
    }

    @Test
    public void paymentsAreRefundedReversedAndCaptured() throws Exception {
        login();
        // These are two separate approved cash payments, one to refund and one to reverse.
        Payment refunded = cash("5.00"), reversed = cash("6.00");
        AcceptSDK.startPayment(AcceptSDK.TransactionType.CASH_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(2, "cake", new BigDecimal("3.00"), 7f));
        // With authorise-only set, the payment stays PENDING until capturePayment turns it into
        // APPROVED.
        AcceptSDK.setPaymentAuthorizeOnly(true);
        Payment authorised = run(AcceptSDK::postCashPayment).value;
        assertEquals(AcceptSDK.Status.PENDING, authorised.getStatus());

        assertTrue(run(l -> AcceptSDK.refundPayment(refunded.getTransactionId(), l)).result.isSuccess());
        assertTrue(run(l -> AcceptSDK.reversePayment(reversed.getTransactionId(), "wrong amount", false, null, l)).result.isSuccess());
        Payment captured = run((Job<Payment>) l -> AcceptSDK.capturePayment(authorised.getTransactionId(), l)).value;

        assertEquals(AcceptSDK.Status.APPROVED, captured.getStatus());
        // The fourth argument filters the list by status.
        List<Payment> refundedOnly = run((Job<List<Payment>>) l -> AcceptSDK.getPayments(1, 20, null,
                AcceptSDK.Status.REFUNDED, null, null, null, null, null, l)).value;
        assertEquals(refunded.getTransactionId(), refundedOnly.get(0).getTransactionId());
        // Refunding an already refunded payment fails.
        assertFalse(run(l -> AcceptSDK.refundPayment(refunded.getTransactionId(), l)).result.isSuccess());
    }

    @Test
    public void statisticsReceiptsAndDepReport() throws Exception {
        login();
        Payment payment = cash("10.00");
        cash("2.00");

        // The range runs from the epoch to one day ahead (86,400,000 ms), so both payments fall
        // inside it. The first turnover entry is 10.00 + 2.00 = 12.00.
        PaymentStatistics totals = run((Job<PaymentStatistics>) l -> AcceptSDK.getStatistics(new Date(0),
                new Date(System.currentTimeMillis() + 86_400_000L), new String[0], "day", false, l)).value;
        assertEquals(new BigDecimal("12.00"), totals.getTurnover().get(0).getValue());

        assertTrue(run(l -> AcceptSDK.sendReceiptByEmail(payment.getTransactionId(), "guest@mail.example", l)).result.isSuccess());
        // A malformed address is refused, and the backend records no receipt for it, as the list
        // below shows.
        assertFalse(run(l -> AcceptSDK.sendReceiptByEmail(payment.getTransactionId(), "no-address", l)).result.isSuccess());
        assertTrue(run(l -> AcceptSDK.sendReceiptBySMS(payment.getTransactionId(), "+4915112345678", l)).result.isSuccess());
        // The backend logs each receipt as channel:recipient followed by the transaction id, in
        // the order they were sent.
        assertEquals(Arrays.asList("email:guest@mail.example " + payment.getTransactionId(),
                "sms:+4915112345678 " + payment.getTransactionId()), backend.getReceipts());

        assertTrue(run(AcceptSDK::postDEPReport).result.isSuccess());
        // The backend counts DEP reports, and exactly one has been received.
        assertEquals(1, backend.getDepReports());
    }

    @Test
    public void alipayAndZeroAmountPayments() throws Exception {
        login();
        AcceptSDK.startPayment(AcceptSDK.TransactionType.ALIPAY_PAYMENT);
        // An item with a null name is accepted.
        AcceptSDK.addPaymentItem(new PaymentItem(1, null, new BigDecimal("8.80"), 19f));
        AcceptSDK.setAlipayCustomerCode("28763443825664394");
        Done<Payment> alipay = run(AcceptSDK::postAlipayPayment);
        assertEquals(AcceptSDK.TransactionType.ALIPAY_PAYMENT, alipay.value.getTransactionType());

        AcceptSDK.startPayment(AcceptSDK.TransactionType.CARD_PAYMENT);
        // The zero transaction is posted with no items added.
        Done<Payment> zero = run(AcceptSDK::postZeroTransaction);
        assertTrue(zero.result.isSuccess());
        // compareTo is used instead of equals so that a difference in scale, such as 0 against
        // 0.00, does not fail the check.
        assertEquals(0, BigDecimal.ZERO.compareTo(zero.value.getTotalAmount()));
        // A zero transaction comes back without a transaction type, even though it was started as
        // CARD_PAYMENT.
        assertNull(zero.value.getTransactionType());
    }

    private static void plug(Intent intent) {
        // The main looper is idled so that every receiver has handled the broadcast before the
        // next swipe.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * These bytes are compared byte for byte with what the backend stored for the payment.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xFF};

    /** Pays the price with the swiped card, which the customer signs. */
    private static Done<PreAuthorisationResult> swiped(Card card, String price) throws RequestNotStartedException {
        // The signature is set before preauthorisation. Without it the request fails with
        // SignatureNotSet, as aPaymentFailingItsChecksIsNotSent shows.
        AcceptSDK.startPayment(AcceptSDK.TransactionType.CARD_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(1, "tea", new BigDecimal(price), 19f));
        AcceptSDK.setSignatureBytes(SIGNATURE);
        return run(l -> AcceptSDK.preauthorizeCardPayment(card, l));
    }

    @Test
    public void swiperReadsWhilePluggedAndItsCardsArePreauthorised() throws Exception {
        // Given the third argument of 50, the 12.50 and 20.00 charges below pass and the 51.00
        // charge fails.
        backend.addCard("5413330089020011", "1234", "50");
        login();
        MagstripeSwiper swiper = new MagstripeSwiper("optima 2");
        AcceptSDK.setSwiper(swiper);
        // A swipe made before any plug broadcast returns no card.
        assertNull(swiper.swipe("5413330089020011", "2812", "DOE/JANE"));

        // A state of 1 reports the headset jack as plugged, after which plain swipes return cards.
        plug(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Card clear = swiper.swipe("5413330089020011", "2812", "DOE/JANE");
        assertEquals("DOE/JANE", clear.getCardHolderName());
        Done<PreAuthorisationResult> paid = swiped(clear, "12.50");
        assertEquals(PreAuthResultCodeType.SUCCESS, paid.value.getPreAuthResultCode());
        // The stored number keeps the first six and the last four digits and masks the rest.
        assertEquals("541333******0011", paid.value.getPayment().getCardNumber());
        assertTrue(paid.value.getPayment().isSigned());
        assertArrayEquals(SIGNATURE, backend.getSignature(paid.value.getPayment().getTransactionId()));

        // A state of 0 unplugs the jack. After that, an encrypted swipe returns null until a
        // Bluetooth connect is broadcast.
        plug(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertNull(swiper.swipeEncrypted("5413330089020011", "2812", "DOE/JANE"));
        plug(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        Card encrypted = swiper.swipeEncrypted("5413330089020011", "2812", "DOE/JANE");
        assertNull(encrypted.getError());
        // An encrypted read shows only the first four and the last four digits.
        assertEquals("5413********0011", encrypted.getCardNumber());
        assertEquals(PreAuthResultCodeType.SUCCESS, swiped(encrypted, "20.00").value.getPreAuthResultCode());
        // This fails because 51.00 is above the card's 50.
        assertFalse(swiped(encrypted, "51.00").result.isSuccess());
    }

    @Test
    public void aPaymentFailingItsChecksIsNotSent() throws Exception {
        login();
        AcceptSDK.startPayment(AcceptSDK.TransactionType.CASH_PAYMENT);
        // A payment with no items is refused with ItemsNotSet.
        Done<Payment> empty = run(AcceptSDK::postCashPayment);
        assertEquals(ApiResult.Code.ItemsNotSet, empty.result.getCode());

        AcceptSDK.setSwiper(new MagstripeSwiper("optima 2"));
        plug(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // getSwiper returns the instance that was set just above.
        Card card = ((MagstripeSwiper) AcceptSDK.getSwiper()).swipe("5413330089020011", "2812", "DOE/JANE");
        AcceptSDK.startPayment(AcceptSDK.TransactionType.CARD_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(1, "tea", new BigDecimal("2.00"), 19f));
        // setSignatureBytes is not called for this payment.
        Done<PreAuthorisationResult> unsigned = run(l -> AcceptSDK.preauthorizeCardPayment(card, l));
        assertEquals(ApiResult.Code.SignatureNotSet, unsigned.result.getCode());
        assertTrue(unsigned.result.getMessage().contains("No signature."));

        // Neither refused payment reached the backend, so the list is empty.
        assertTrue(run((Job<List<Payment>>) l -> AcceptSDK.getPayments(1, 20, null, null, null, null, null, null, null, l)).value.isEmpty());
    }
}
