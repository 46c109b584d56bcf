/*
 * Checks SDK rules that can be exercised without a live server. These are ApiResult's mapping of
 * HTTP statuses and error bodies, WCDCode lookup, TaxUtils arithmetic, payment totals under each
 * gratuity type, the TLS socket given to pre-Lollipop devices, Merchant parceling, and parsing of
 * the issuer's EMV answer. setUp points the SDK at port 1 on the loopback address, so no backend
 * answers there. Every result is built from local input.
 */
package de.evlabex.accept.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;
import android.os.Parcel;

import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.model.WCDCode;
import de.evlabex.accept.sdk.swiper.DecryptedCard;
import de.evlabex.accept.sdk.util.TaxUtils;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

import standin.AcceptBackend;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Before
    public void setUp() {
        AcceptSDK.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "demo-client", "demo-secret");
    }

    /**
     * This builds an ApiResult from only a status line and a body. The reason phrase is a fixed
     * placeholder.
     */
    private static ApiResult answer(int status, String body) {
        ApiResult result = new ApiResult();
        result.handleResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "status"), body);
        return result;
    }

    @Test
    public void apiResultMapsStatusesAndErrorBodies() {
        assertEquals(ApiResult.Code.Unauthorized, answer(401, null).getCode());
        // Both 401 and 403 map to Unauthorized.
        assertEquals(ApiResult.Code.Unauthorized, answer(403, null).getCode());
        // A 404 maps to IllegalArguments, not to a not-found code.
        assertEquals(ApiResult.Code.IllegalArguments, answer(404, null).getCode());
        assertEquals(ApiResult.Code.InternalServerError, answer(500, null).getCode());
        assertEquals(ApiResult.Code.ServerDeploy, answer(503, null).getCode());

        // A base error with code -402 produces the fixed e-mail message, not the body text "bad".
        ApiResult email = answer(422, "{\"errors\":{\"base\":[{\"code\":\"-402\",\"body\":\"bad\"}]}}");
        assertEquals("The e-mail address is not valid.", email.getMessage());
        // An error_code of 55 becomes an EvlabexError that carries WCDCode.INCORRECT_PIN.
        ApiResult pin = answer(422, "{\"errors\":{\"code\":\"55\"},\"error_code\":\"55\"}");
        assertEquals(ApiResult.Code.EvlabexError, pin.getCode());
        assertEquals(WCDCode.INCORRECT_PIN, pin.getEvlabexError());
    }

    @Test
    public void wcdCodesAreFoundByValue() {
        assertEquals(WCDCode.INSUFFICIENT_FUNDS, WCDCode.forValue(51));
        assertEquals("The card issuer declined the payment.", WCDCode.forValue(5).getDescription(RuntimeEnvironment.getApplication()));
        // An unknown value returns null instead of throwing.
        assertNull(WCDCode.forValue(99));
    }

    @Test
    public void taxUtilsAddAndTakeOffTax() {
        List<PaymentItem> items = Arrays.asList(new PaymentItem(2, "tea", new BigDecimal("10.00"), 19f),
                new PaymentItem(1, "cake", new BigDecimal("5.00"), 7f));

        // The prices already include tax: 2 x 10.00 + 1 x 5.00 = 25.00.
        assertEquals(new BigDecimal("25.00"), TaxUtils.getTotalItemsAmount(items, true, null));
        // The prices are net and tax is added: 20.00 x 1.19 = 23.80, plus 5.00 x 1.07 = 5.35, for
        // 29.15.
        assertEquals(new BigDecimal("29.15"), TaxUtils.getTotalItemsAmount(items, false, null));
        // discountToDecimal(10) takes off 10 percent: 25.00 x 0.9 = 22.50.
        assertEquals(new BigDecimal("22.50"), TaxUtils.getTotalItemsAmount(items, true, TaxUtils.discountToDecimal(10f)));
        // Tax is removed from a gross price: 20.00 / 1.19 = 16.806..., which rounds to 16.81.
        assertEquals(new BigDecimal("16.81"), TaxUtils.getPaymentItemNetto(new BigDecimal("20.00"), 19f, true));
        assertEquals(new BigDecimal("2.15"), TaxUtils.getDiscountAmount(10f, false, items));
        // The charge is 5 percent of the 20.00 tea, net of 19 percent: 1.00 / 1.19 = 0.84.
        assertEquals(new BigDecimal("0.84"), TaxUtils.getServiceChargeNetAmount(5f, items.subList(0, 1), true, Arrays.asList(19f)));
        // The cake's 7 percent rate is not in the given list of rates, so its charge is zero at
        // scale 2.
        assertEquals(BigDecimal.ZERO.setScale(2), TaxUtils.getServiceChargeNetAmount(5f, items.subList(1, 2), true, Arrays.asList(19f)));
    }

    @Test
    public void paymentTotalFollowsTheGratuityType() {
        new Preferences(RuntimeEnvironment.getApplication()).setGratuityType(AcceptSDK.GratuityType.TIP_AND_SERVICE_CHARGE);
        // init runs again after the preference change so that the SDK uses the new gratuity type.
        AcceptSDK.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "demo-client", "demo-secret");
        RequestPayment payment = AcceptSDK.startPayment(AcceptSDK.TransactionType.CASH_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(1, "menu", new BigDecimal("10.00"), 19f));
        AcceptSDK.setPaymentTip(new BigDecimal("1.50"));
        // The service charge has three decimal places.
        payment.setServiceCharge(new BigDecimal("0.809"));

        // 10.00 + 1.50 + 0.809 = 12.309, which comes out as 12.30, so the third decimal is not
        // rounded up.
        assertEquals(new BigDecimal("12.30"), payment.getTotalAmount());

        new Preferences(RuntimeEnvironment.getApplication()).setGratuityType(AcceptSDK.GratuityType.TIP);
        AcceptSDK.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "demo-client", "demo-secret");
        // On the same payment object, TIP leaves out the service charge: 10.00 + 1.50 = 11.50.
        assertEquals(new BigDecimal("11.50"), payment.getTotalAmount());
    }

    /** Before Lollipop the HTTP client first asks the HTTPS factory for an unconnected socket; it speaks TLS 1.2 only. */
    @Test
    public void oldDevicesGetAnUnconnectedTls12Socket() throws Exception {
        // SDK_INT is static and shared by every test, so it is saved here and restored in the
        // finally block.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            SchemeSocketFactory https = EvlabexAPI.getSchemeRegistryWithTrustedFactory(RuntimeEnvironment.getApplication())
                    .getScheme("https").getSchemeSocketFactory();
            // createSocket is called with params only, which is the unconnected-socket path.
            SSLSocket socket = (SSLSocket) https.createSocket(new BasicHttpParams());
            assertArrayEquals(new String[]{"TLSv1.2"}, socket.getEnabledProtocols());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aMerchantComesBackWholeFromAParcel() throws Exception {
        JSONObject user = AcceptBackend.demoUserData();
        // The service-charge fields are added so that the parcel round trip covers them too.
        user.getJSONObject("merchant").put("service_charge", "5").put("service_charge_tax", "19");
        Merchant merchant = new Merchant(user);
        Parcel parcel = Parcel.obtain();
        merchant.writeToParcel(parcel, 0);
        // The parcel is rewound so that CREATOR reads from its start.
        parcel.setDataPosition(0);
        Merchant copy = Merchant.CREATOR.createFromParcel(parcel);

        // toString is compared to check the whole object, and the getters below check individual
        // fields.
        assertEquals(merchant.toString(), copy.toString());
        assertEquals(5f, copy.getMerchantServiceCharge(), 0f);
        assertEquals(19f, copy.getMerchantServiceChargeTax(), 0f);
        assertEquals("+49301234500", copy.getSupportNumber());
    }

    /** The issuer's answer is BER-TLV: a two-byte tag is skipped, 8A gives the response code, 91 and 71 are handed on. */
    @Test
    public void issuerAnswerGivesResponseCodeAuthenticationDataAndScript() throws Exception {
        RequestPayment payment = AcceptSDK.startPayment(AcceptSDK.TransactionType.CARD_PAYMENT);
        payment.setCurrency("EUR");
        payment.setCountryCode("DE");
        payment.setCardDetails(new DecryptedCard(";5413330089020011=2812101?".getBytes(), false) {
        });
        PostPreauthorizePaymentRequest request = new PostPreauthorizePaymentRequest(RuntimeEnvironment.getApplication(), payment, false);
        // The JSON goes straight to parseResponse, so no network is used. emvicc_data holds the
        // issuer's TLV answer.
        request.parseResponse("{\"transaction_id\": \"7\", \"status\": \"approved\", \"transaction_type\": \"card_payment\","
                + " \"total_amount\": \"5.00\", \"process_utc\": \"2026-12-16T10:00:00Z\","
                + " \"emvicc_data\": \"9F1802ABCD8A023531910A001122334455667788997107860584240000aa\"}");
        PreAuthorisationResult result = request.preReturnResult();

        assertEquals("51", result.getIssuerResponseCode());
        assertEquals("00112233445566778899", result.getIssuerAuthenticationData());
        // The script comes back in upper-case hex, even though the input ends in lower case.
        assertEquals("7107860584240000AA", result.getIssuerScript());
    }
}
