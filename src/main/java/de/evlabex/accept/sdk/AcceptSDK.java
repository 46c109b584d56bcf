package de.evlabex.accept.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import de.evlabex.accept.sdk.backend.AcceptBackendService;
import de.evlabex.accept.sdk.backend.AcceptFirmwareVersion;
import de.evlabex.accept.sdk.backend.AcceptRefundErrors;
import de.evlabex.accept.sdk.backend.AcceptReverseErrors;
import de.evlabex.accept.sdk.backend.AcceptTransaction;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.CardEntryType;
import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.cnp.TerminalTransactions;
import de.evlabex.accept.sdk.extensions.Extension;
import de.evlabex.accept.sdk.extensions.ExtensionEvent;
import de.evlabex.accept.sdk.extensions.LoginStep;
import de.evlabex.accept.sdk.model.CashBackItem;
import de.evlabex.accept.sdk.model.EMVConfig;
import de.evlabex.accept.sdk.model.InventoryItemsConfiguration;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentAdditionalFields;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.model.PaymentStatistics;
import de.evlabex.accept.sdk.model.SubMerchantInfo;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.swiper.BluetoothConnectionReceiver;
import de.evlabex.accept.sdk.swiper.Card;
import de.evlabex.accept.sdk.swiper.HeadsetConnectionReceiver;
import de.evlabex.accept.sdk.swiper.Swiper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's entry point: init with the backend's API path, log in, then run the payment requests;
 * each starter runs in the background and tells its listener on the main thread. It holds the
 * SDK's state: the session, the payment being built, the extensions and their terminal.
 */
public final class AcceptSDK {

    public static final String TAG = "AcceptSDK";
    private static final String SDK_VERSION = "1.0";
    private static final String[] REGEX_KEYS = {"eft_recognition_regex", "cc_card_number_regex",
            "eft_card_number_regex", "cc_cardholder_regex", "EFT_REGEX_UPDATE"};

    public enum GratuityType {
        NONE, TIP, SERVICE_CHARGE, TIP_AND_SERVICE_CHARGE
    }

    public enum PaymentMethod {
        SWIPER, TERMINAL
    }

    public enum TransactionType {
        CARD_PAYMENT, CASH_PAYMENT, ALIPAY_PAYMENT, SEPA_PAYMENT
    }

    public enum Status {
        APPROVED, REJECTED, PENDING, REFUNDED, REVERSED
    }

    /** Cash back with a card payment, by its EMV transaction type (tag 9C). */
    public enum CashBack {
        off(0), masterVisaCashBack(9), rupayCashBack(1);

        private final long value;

        CashBack(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    private static Context context;
    private static String apiPath, clientId, clientSecret;
    private static Preferences preferences;
    private static EvlabexAPI api;
    private static final List<Extension> extensions = new ArrayList<>();
    private static final List<CustomRequest<?>> runningRequests = Collections.synchronizedList(new ArrayList<>());

    private static RequestPayment payment;
    private static final PaymentAdditionalFields paymentAdditionalFields = new PaymentAdditionalFields();
    private static SubMerchantInfo subMerchant;
    private static InventoryItemsConfiguration inventoryConfig;
    private static TerminalInfo terminalInfo;
    private static CNPController<?> cnpController;
    private static Swiper swiper;
    private static PaymentMethod paymentMethod;
    private static byte[] signatureBytes;
    private static String track2ServiceCode;
    private static String lastGuwid, lastTransactionID, lastApplicationCryptogram;
    private static boolean transactionCertifiedWithSignature;

    private AcceptSDK() {
    }

    /**
     * @param apiPath      the backend's URL, ending with "/" (requests go to apiPath + "api/v3/")
     * @param clientId     the app's OAuth2 client id
     * @param clientSecret the app's OAuth2 client secret
     */
    public static void init(Context appContext, String apiPath, String clientId, String clientSecret) {
        context = appContext.getApplicationContext();
        AcceptSDK.apiPath = apiPath;
        AcceptSDK.clientId = clientId;
        AcceptSDK.clientSecret = clientSecret;
        preferences = new Preferences(context);
        api = new EvlabexAPI(context, apiPath, preferences);
        extensions.clear();
    }

    /** Adds an extension (after init, which starts with none). */
    public static void addExtension(Extension extension) {
        extensions.add(extension);
    }

    public static Context getContext() {
        return context;
    }

    private static <T> void start(CustomRequest<T> request, OnRequestFinishedListener<T> listener)
            throws RequestNotStartedException {
        if (api == null)
            throw new RequestNotStartedException("AcceptSDK.init was not called");
        api.executeRequest(request, RequestMode.ASYNCHRONOUS, listener);
    }

    // ---- the jobs ----

    /**
     * Logs in: the token for user name and password, then the user and merchant data and the
     * extensions' login steps. The listener hears the first failure or the end.
     */
    public static void login(String username, String password, final OnRequestFinishedListener<Object> listener)
            throws RequestNotStartedException {
        start(new GetTokenRequest(username, password, clientId, clientSecret), (result, nothing) -> {
            if (!result.isSuccess()) {
                listener.onRequestFinished(result, null);
                return;
            }
            try {
                start(new GetUserRequest(), listener);
            } catch (RequestNotStartedException e) {
                listener.onRequestFinished(result, null);
            }
        });
    }

    /** The app's custom data for these keys. */
    public static void getAppCustomData(String[] keys, OnRequestFinishedListener<HashMap<String, String>> listener)
            throws RequestNotStartedException {
        start(new GetDataRequest(keys), listener);
    }

    /** Fetches the card recognition expressions and stores them; run after each login. */
    static void tryGetRegex() {
        try {
            getAppCustomData(REGEX_KEYS, (result, data) -> {
                if (!result.isSuccess() || data == null)
                    return;
                if (data.containsKey("eft_recognition_regex"))
                    preferences.setEftRegex(data.get("eft_recognition_regex"));
                if (data.containsKey("cc_card_number_regex"))
                    preferences.setCcNumberRegex(data.get("cc_card_number_regex"));
                if (data.containsKey("eft_card_number_regex"))
                    preferences.setEftNumberRegex(data.get("eft_card_number_regex"));
                if (data.containsKey("cc_cardholder_regex"))
                    preferences.setHolderNameRegex(data.get("cc_cardholder_regex"));
                if (data.containsKey("EFT_REGEX_UPDATE"))
                    preferences.setEftRegexUpdate(data.get("EFT_REGEX_UPDATE"));
            });
        } catch (RequestNotStartedException e) {
            L.e(TAG, "regex fetch not started", e);
        }
    }

    /**
     * Lists payments, newest pages first; with a query or a status it searches.
     *
     * @param sinceUtc, untilUtc bounds in milliseconds, or null
     */
    public static void getPayments(Integer page, Integer pageSize, String query, Status status, Long sinceUtc, Long untilUtc,
                                   String sinceId, String orderBy, String order, OnRequestFinishedListener<List<Payment>> listener)
            throws RequestNotStartedException {
        start(status == null ? new GetPaymentsRequest(page, pageSize, query, sinceUtc, untilUtc, sinceId, orderBy, order)
                : new GetPaymentsRequest(page, pageSize, query, status, sinceUtc, untilUtc, sinceId, orderBy, order), listener);
    }

    public static void getPayment(String transactionId, OnRequestFinishedListener<Payment> listener) throws RequestNotStartedException {
        start(new GetSinglePaymentRequest(transactionId), listener);
    }

    public static void refundPayment(String transactionId, OnRequestFinishedListener<Object> listener) throws RequestNotStartedException {
        start(new GetRefundPayment(transactionId), listener);
    }

    public static void reversePayment(String transactionId, String message, boolean technicalNote, String rupayResponseCode,
                                      OnRequestFinishedListener<Object> listener) throws RequestNotStartedException {
        start(new GetReversePayment(transactionId, message, technicalNote, rupayResponseCode), listener);
    }

    public static void capturePayment(String transactionId, OnRequestFinishedListener<Payment> listener) throws RequestNotStartedException {
        start(new PutTransactionCaptureRequest(transactionId), listener);
    }

    /** @param group day, month, quarter or year */
    public static void getStatistics(Date start, Date end, String[] only, String group, boolean subgroup,
                                     OnRequestFinishedListener<PaymentStatistics> listener) throws RequestNotStartedException {
        start(new GetStatisticsDataRequest(start, end, only, group, subgroup), listener);
    }

    public static void sendReceiptByEmail(String transactionId, String email, OnRequestFinishedListener<Object> listener)
            throws RequestNotStartedException {
        start(new PutSendReceiptEmailRequest(transactionId, email), listener);
    }

    public static void sendReceiptBySMS(String transactionId, String phone, OnRequestFinishedListener<Object> listener)
            throws RequestNotStartedException {
        start(new PutSendSMSReceiptRequest(transactionId, phone), listener);
    }

    /** Starts a new payment of this type in the merchant's country; add its items, then post it. */
    public static RequestPayment startPayment(TransactionType type) {
        payment = new RequestPayment(UUID.randomUUID().toString());
        payment.setTransactionType(type);
        payment.setCountryCode(preferences.getCountryCode());
        payment.setCurrency(getCurrency());
        signatureBytes = null;
        transactionCertifiedWithSignature = false;
        return payment;
    }

    public static void addPaymentItem(PaymentItem item) {
        payment.addPaymentItem(item);
        updatePaymentItems(item);
    }

    public static void setPaymentTip(BigDecimal tip) {
        payment.setTip(tip);
    }

    /** Cash paid out to the customer with a card payment, or null for none. */
    public static void setPaymentCashBack(CashBackItem cashBack) {
        payment.setCashBackItem(cashBack);
    }

    /** Whether the payment is only authorised, to be captured later (capturePayment). */
    public static void setPaymentAuthorizeOnly(boolean authorizeOnly) {
        payment.setAuthorizeFlag(authorizeOnly);
    }

    /** The customer's Alipay code, for an Alipay payment. */
    public static void setAlipayCustomerCode(String code) {
        payment.setAlipayCustomerCode(code);
    }

    /**
     * @return whether the payment passes RequestPayment.validate(); where it does not, the listener
     * hears the failure on the main thread and nothing is sent
     */
    private static boolean valid(OnRequestFinishedListener<?> listener) {
        ApiResult result = payment.validate();
        if (!result.isSuccess())
            new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFinished(result, null));
        return result.isSuccess();
    }

    public static void postCashPayment(OnRequestFinishedListener<Payment> listener) throws RequestNotStartedException {
        if (valid(listener))
            start(new PostCashPayment(payment), listener);
    }

    public static void postAlipayPayment(OnRequestFinishedListener<Payment> listener) throws RequestNotStartedException {
        if (valid(listener))
            start(new PostAliPayPayment(payment), listener);
    }

    /** A payment of no amount, which checks the card. */
    public static void postZeroTransaction(OnRequestFinishedListener<Payment> listener) throws RequestNotStartedException {
        start(new PostZeroTransaction(payment), listener);
    }

    /**
     * Pays the payment being built (startPayment with CARD_PAYMENT, its items) with a card on the
     * terminal controller (getCNPController); its listener follows the process.
     *
     * @throws IllegalArgumentException where the configuration has an invalid field, named in the message
     */
    public static void startTerminalPayment(CardEntryType allow, boolean promptGratuity, AcceptTerminalConfiguration config) {
        TerminalTransactions.start(cnpController, allow, promptGratuity, config);
    }

    /** The terminal read the card and asks to go online: authorise the payment; the controller hears the answer. */
    public static void preauthorizeCardPayment(Card card, OnRequestFinishedListener<PreAuthorisationResult> listener)
            throws RequestNotStartedException {
        payment.setCardDetails(card);
        // a swiper's card payment is complete when it is sent (signed); a terminal's is signed after authorisation
        if (paymentMethod == PaymentMethod.TERMINAL || valid(listener))
            start(new PostPreauthorizePaymentRequest(context, payment, true), listener);
    }

    /** The terminal decided the payment offline (the backend was out of reach): record it, approved or declined. */
    public static void postOfflineCardPayment(Card card, boolean decline, OnRequestFinishedListener<Payment> listener)
            throws RequestNotStartedException {
        payment.setCardDetails(card);
        start(new PostOfflinePurchaseRequest(context, payment, decline), listener);
    }

    /** The terminal approved the authorised payment: send its certificate (the application cryptogram). */
    public static void completeCardPayment(String applicationCryptogram, OnRequestFinishedListener<AcceptTransaction> listener)
            throws RequestNotStartedException {
        lastApplicationCryptogram = applicationCryptogram;
        start(new PostTransactionCompletionRequest(), listener);
    }

    /** The merchant's DEP report (the Austrian cash register rule). */
    public static void postDEPReport(OnRequestFinishedListener<String> listener) throws RequestNotStartedException {
        start(new PostDEPRequest(), listener);
    }

    /**
     * Runs a request an extension gives by name.
     *
     * @return its result when synchronous, else null
     */
    public static <T> ApiResult executeRequestByName(String name, RequestMode mode, OnRequestFinishedListener<T> listener,
                                                     Object[] args) throws RequestNotStartedException {
        for (Extension extension : extensions) {
            CustomRequest<T> request = extension.getRequestByName(name, args);
            if (request != null) {
                request.assignName(name);
                if (api == null)
                    throw new RequestNotStartedException("AcceptSDK.init was not called");
                return api.executeRequest(request, mode, listener);
            }
        }
        throw new RequestNotStartedException("no extension has the request " + name);
    }

    public static void cancelRequestByName(String name) {
        for (CustomRequest<?> request : new ArrayList<>(runningRequests)) {
            if (name.equals(request.getAssignedName()))
                request.cancelRequest();
        }
    }

    // ---- the requests' bookkeeping ----

    /** Applies the request's collision policy against the running requests of its class. */
    static void requestStarted(CustomRequest<?> request) {
        for (CustomRequest<?> running : new ArrayList<>(runningRequests)) {
            if (running.getClass() != request.getClass() || running == request)
                continue;
            if (request.getCollisionPolicy() == RequestCollisionPolicy.CANCEL_OLD) {
                running.cancelRequest();
            } else if (request.getCollisionPolicy() == RequestCollisionPolicy.CANCEL_NEW) {
                request.cancelRequest();
                return;
            }
        }
        runningRequests.add(request);
    }

    static void requestStopped(CustomRequest<?> request) {
        runningRequests.remove(request);
    }

    static boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static int getPrefTimeout() {
        return preferences.getTimeoutInSeconds();
    }

    static void setAccessToken(String token, Integer expiresIn) {
        preferences.setSessionToken(token);
        if (expiresIn != null)
            preferences.setSessionExpirationBase(expiresIn);
    }

    /** The backend no longer accepts the session: forget it and tell the app (SESSION_TERMINATED). */
    static void sessionTerminated() {
        preferences.setSessionToken(null);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AcceptSDKIntents.SESSION_TERMINATED));
    }

    static void dispatchExtensionEvent(ExtensionEvent event) {
        for (Extension extension : extensions)
            extension.onExtensionEvent(event);
    }

    static List<LoginStep> getExtensionLoginSteps() {
        List<LoginStep> steps = new ArrayList<>();
        for (Extension extension : extensions)
            steps.addAll(extension.getLoginSteps());
        return steps;
    }

    static void setEMVConfig(EMVConfig config) {
        preferences.setEMVConfig(config.serialize());
    }

    static PackageInfo getAppPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** The service code of the card's track 2, which requests then send (client_info[t2sc]). */
    public static void setTrack2ServiceCode(String serviceCode) {
        track2ServiceCode = serviceCode;
    }

    static boolean getSendTrack2ServiceCodeFlag() {
        return !TextUtils.isEmpty(track2ServiceCode);
    }

    static String getTrack2ServiceCode() {
        return track2ServiceCode;
    }

    // ---- the merchant and user, from the preferences ----

    public static String getCurrency() {
        return preferences.getCurrency();
    }

    public static GratuityType getGratuityType() {
        return preferences.getGratuityType();
    }

    public static int getUserId() {
        return preferences.getUserId();
    }

    public static String getMerchantId() {
        return preferences.getMerchantId();
    }

    static boolean getPaymentNetTaxation() {
        return preferences.getMerchantNetTaxation();
    }

    /** Prices include their tax unless the merchant works with net prices. */
    public static boolean isTaxIncluded() {
        return !preferences.getMerchantNetTaxation();
    }

    /** Restaurants and bars (5812, 5813) with a merchant service charge add it to every payment. */
    static boolean shouldAddServiceChargeBecauseOfMerchantCategoryCode() {
        int mcc = preferences.getMerchantCategoryCode();
        return (mcc == 5812 || mcc == 5813) && preferences.getMerchantServiceCharge() > 0;
    }

    static float getMerchantServiceChargeTax() {
        return preferences.getMerchantServiceChargeTax();
    }

    static float getServiceChargePercent() {
        return preferences.getServiceChargePercent();
    }

    /** @return the merchant's tax rates, e.g. 7 and 19 */
    public static ArrayList<Float> getPrefTaxArray() {
        ArrayList<Float> rates = new ArrayList<>();
        String stored = preferences.getTaxRatesStringArray();
        if (stored != null) {
            for (String rate : stored.trim().split("\\s+")) {
                if (!rate.isEmpty())
                    rates.add(Float.parseFloat(rate));
            }
        }
        return rates;
    }

    public static String getCcNumbeRegex() {
        return preferences.getCcNumberRegex();
    }

    public static String getEftNumbeRegex() {
        return preferences.getEftNumberRegex();
    }

    public static String getHolderNameRegex() {
        return preferences.getHolderNameRegex();
    }

    public static InventoryItemsConfiguration getInventoryConfig() {
        return inventoryConfig;
    }

    public static void setInventoryConfig(InventoryItemsConfiguration config) {
        inventoryConfig = config;
    }

    // ---- the payment being built ----

    /** @return the items of the payment being built, never null */
    public static List<PaymentItem> getPaymentItems() {
        return payment == null ? new ArrayList<>() : payment.getItems();
    }

    /** Stores the basket again after one of its items changed. */
    public static void updatePaymentItems(PaymentItem item) {
        if (payment != null && payment.getItems().contains(item))
            preferences.storePaymentItems(payment.getItems());
    }

    public static TransactionType getPaymentTransactionType() {
        return payment == null ? null : payment.getTransactionType();
    }

    static Float getDiscount() {
        return payment == null ? null : payment.getDiscount();
    }

    /** @return the cash back of the payment being built, or null */
    public static CashBackItem getCashBackItem() {
        return payment == null ? null : payment.getCashBackItem();
    }

    static String getAlipayCustomerCode() {
        return payment.getAlipayCustomerCode();
    }

    public static Location getPaymentLocation() {
        return payment.getLocation();
    }

    public static String getPaymentCallbackURL() {
        return RequestPayment.getCallbackURL();
    }

    public static BigDecimal getPaymentTotalAmount() {
        return payment.getTotalAmount();
    }

    public static BigDecimal getPaymentTip() {
        return payment.getTip();
    }

    public static float getPaymentTipTaxRate() {
        return payment.getTipTaxRate();
    }

    public static BigDecimal getPaymentServiceChargeAmount() {
        return payment.getServiceCharge();
    }

    static SubMerchantInfo getSubMerchant() {
        return subMerchant;
    }

    /** The sub-merchant payments are made for, or null for none. */
    public static void setSubMerchant(SubMerchantInfo info) {
        subMerchant = info;
    }

    /** @return the additional fields sent with every payment; set them on this object */
    public static PaymentAdditionalFields getPaymentAdditionalFields() {
        return paymentAdditionalFields;
    }

    static byte[] getSignatureBytes() {
        return signatureBytes;
    }

    /**
     * The cardholder's signature, a PNG image, for the payment being made (startPayment clears it):
     * the payment is certified with it and sends it, and a terminal that asked for it (its
     * listener's SIGNATURE_REQUIRED update) goes on.
     */
    public static void setSignatureBytes(byte[] png) {
        signatureBytes = png;
        transactionCertifiedWithSignature = png != null;
        if (cnpController != null)
            cnpController.onSignatureCaptured();
    }

    static void setLastGuwid(String guwid) {
        lastGuwid = guwid;
    }

    static void setLastTransactionID(String transactionID) {
        lastTransactionID = transactionID;
    }

    static String getLastTransactionID() {
        return lastTransactionID;
    }

    static String getLastApplicationCryptogram() {
        return lastApplicationCryptogram;
    }

    static boolean isCurrentTransactionCertifiedWithSignature() {
        return transactionCertifiedWithSignature;
    }

    // ---- the card reader ----

    static PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    static Swiper getSwiper() {
        return swiper;
    }

    /**
     * Makes a magnetic-stripe reader the SDK's card reader: payments are made with the cards it
     * reads (preauthorizeCardPayment), and it hears the headset jack and Bluetooth links it plugs
     * into connect and disconnect.
     */
    public static void setSwiper(Swiper swiper) {
        AcceptSDK.swiper = swiper;
        cnpController = null;
        paymentMethod = PaymentMethod.SWIPER;
        context.registerReceiver(new HeadsetConnectionReceiver(swiper), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        IntentFilter bluetooth = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetooth.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(new BluetoothConnectionReceiver(swiper), bluetooth);
    }

    public static CNPController<?> getCNPController() {
        return cnpController;
    }

    /**
     * Makes the card terminal controller of that name (e.g. "SpireExtension") by the extension that
     * supports it; it becomes the SDK's controller, and payments are made through the terminal.
     *
     * @return the controller, or null where no extension has one of that name
     */
    public static CNPController<?> getCNPController(String name, boolean usbMode, boolean isUsb) {
        for (Extension extension : extensions) {
            if (extension.getSupportedCNPControllers() != null && extension.getSupportedCNPControllers().contains(name)) {
                cnpController = extension.getControllerForName(name, context, usbMode, isUsb);
                paymentMethod = PaymentMethod.TERMINAL;
                return cnpController;
            }
        }
        return null;
    }

    public static TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    /** The connected terminal, as the controller read it. */
    public static void setTerminalInfo(TerminalInfo info) {
        terminalInfo = info;
    }

    // ---- the terminal's firmware ----

    private static AcceptBackendService backend() {
        return new AcceptBackendService(apiPath + "api/v3/", preferences.getSessionToken());
    }

    /** Blocking: reverses the transaction at the backend. */
    public static AcceptBackendService.Response<AcceptTransaction, AcceptReverseErrors> reverseTransaction(String transactionId) {
        return backend().reverse(transactionId);
    }

    /** Blocking: refunds the transaction at the backend. */
    public static AcceptBackendService.Response<AcceptTransaction, AcceptRefundErrors> refundTransaction(String transactionId) {
        return backend().refund(transactionId);
    }

    /** Blocking: the terminal firmware the backend offers. */
    public static AcceptBackendService.Response<AcceptFirmwareVersion, Void> fetchFirmwareVersionInfo() {
        return backend().firmwareVersion();
    }

    public static FirmwareNumberAndUrl getCurrentVersionOfSavedFirmwareInBackend() {
        return preferences.getFirmwareNumberAndUrlOnBackend();
    }

    /** @param version null forgets it */
    public static void saveCurrentVersionOfFirmwareInBackend(FirmwareNumberAndUrl version) {
        preferences.setFirmwareNumberAndUrlOnBackend(version);
    }
}
