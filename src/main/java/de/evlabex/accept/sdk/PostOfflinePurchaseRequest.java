/*
 * Posts an offline card purchase to payments.json. The constructor takes RequestPayment's form
 * entity, marks it as offline and chooses the raw data group name. It then calls the
 * PaymentRequestV3 helpers in order: card data, sub-merchant, additional fields and cashback. The
 * RequestPayment is kept so that parseResponse can write the authorization code back into its card
 * details. parseResponse maps rejection codes and the API code "-709" to specific failures, and
 * then stores the guwid and transaction ID in AcceptSDK on every response.
 */
package de.evlabex.accept.sdk;

import android.content.Context;

import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.WCDCode;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

class PostOfflinePurchaseRequest extends CustomRequest<Payment> {
    /**
     * The outgoing request, which parseResponse updates with the authorization code.
     */
    private final RequestPayment payment;

    PostOfflinePurchaseRequest(final Context context, RequestPayment payment, boolean needToDeclineOffline) {
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);
        addGETParam(RequestParam.AUTH_TOKEN);

        MultipartEntity requestEntity = payment.getFormEntity();

        // An encoding failure here is ignored silently, and the entity keeps whatever offline
        // fields were already added.
        try {
            // offline_decline is "1" only when the caller asks for a decline. Otherwise the field
            // is absent.
            if (needToDeclineOffline) {
                requestEntity.addPart("payment[offline_decline]", new StringBody("1"));
            }
            // Every offline request sends online_indicator and expects_tc as "0".
            requestEntity.addPart(payBracket("online_indicator"), new StringBody("0"));
            requestEntity.addPart(payBracket("expects_tc"), new StringBody("0"));

        } catch(UnsupportedEncodingException e) {
            //nop
        }

        // The default choice between cnp_raw_data and raw_data comes from the use_cnp_raw_data
        // resource.
        boolean cnpRawData = context.getApplicationContext().getResources().getBoolean(R.bool.use_cnp_raw_data);

        // entry modes 90 and 02 with a signature are not sent as cnp_raw_data
        if ((payment.cardDetails!=null)&& (payment.cardDetails.getPOSEntryMode()!=null)&&((payment.cardDetails.getPOSEntryMode().startsWith("90")
            || payment.cardDetails.getPOSEntryMode().startsWith("02")) && AcceptSDK.getSignatureBytes() != null)) {
            // For example, entry mode "901" with signature bytes present switches to raw_data. The
            // same mode without a signature keeps the resource value.
            cnpRawData = false;
        }

        // The card details must be non-null, because decoratePaymentRequest reads from them
        // unchecked.
        PaymentRequestV3.decoratePaymentRequest(requestEntity, payment.getCardDetails(), cnpRawData);

        if (AcceptSDK.getSubMerchant()!=null){
            PaymentRequestV3.addSubMerchantInfo(requestEntity, AcceptSDK.getSubMerchant());
        }

        PaymentRequestV3.addPaymentAdditionalFields(requestEntity, AcceptSDK.getPaymentAdditionalFields());
        PaymentRequestV3.addCashBackAttributes(requestEntity);

        setPostEntity(requestEntity);

        // Assigned only after the entity is built. parseResponse relies on it.
        this.payment = payment;
    }

    @Override
    protected Payment parseResponse(String response) throws JSONException, ParseException {
        JSONObject root = new JSONObject(response);

        // This local payment is the server's reply. this.payment, used below, is the request that
        // was sent.
        Payment payment = new Payment(root);

        getApiResult().parsePaymentErrors(root);

        if (!getApiResult().getApiErrorResponse().hasErrors()) {
            if (payment.getStatus().equals(AcceptSDK.Status.REJECTED)) {
                // Rejection codes map as follows: 55 to IncorrectPIN, 51 to InsufficientFunds. Any
                // other code maps to EvlabexError when WCDCode knows it, otherwise to
                // IllegalArguments, including when forValue throws.
                if (payment.getErrorCode() == 55) {
                    fail(ApiResult.Fail.IncorrectPIN, null);
                } else if (payment.getErrorCode() == 51) {
                    fail(ApiResult.Fail.InsufficientFunds, null);
                } else {
                    try {
                        if (WCDCode.forValue(payment.getErrorCode()) != null) {
                            fail(ApiResult.Fail.EvlabexError, null);
                        } else {
                            fail(ApiResult.Fail.IllegalArguments, null);
                        }
                    } catch (IllegalArgumentException e) {
                        fail(ApiResult.Fail.IllegalArguments, null);
                    }
                }

            }

        } else if(getApiResult().getApiErrorResponse().hasErrors() && getApiResult().getApiErrorResponse().getCode().equals("-709")) {
            // Only API error code "-709" gets a specific failure here. Other API errors lead to no
            // fail call in this method.
            fail(ApiResult.Fail.SchemeNotSupported, null);
        }

        // Runs for every response, rejected and errored ones included. optString yields "" when
        // the key is absent, so the stored guwid and authorization code can be empty strings.
        final String offlineGuwid = root.optString("guwid");
        final String authorizationCode = root.optString("authorization_code");
        root.optString("emvicc_data");
        // Writes the authorization code into the card of the request held since the constructor,
        // not into the parsed Payment.
        this.payment.getCardDetails().setAuthorozationNumber(authorizationCode);

        AcceptSDK.setLastGuwid(offlineGuwid);
        // The transaction ID comes from the parsed reply.
        AcceptSDK.setLastTransactionID(payment.getTransactionId());

        if (payment.getStatus().equals(AcceptSDK.Status.APPROVED)) {
            // nop
        }

        return payment;
    }

    @Override
    protected void preExecuteRequest() {
        // do nothing;
    }

    @Override
    protected String getURI() {
        return "payments.json";
    }

}
