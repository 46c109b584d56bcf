/*
 * Posts an AliPay payment to payments.json, with the auth token as a GET parameter. The body is
 * the form entity from RequestPayment, extended with sub-merchant info when one is set and with
 * the additional payment fields. parseResponse turns the JSON into a Payment and records any API
 * errors. A REJECTED status without API errors is reported as an IllegalArguments failure, but the
 * parsed Payment is still returned.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

class PostAliPayPayment extends CustomRequest<Payment> {

    PostAliPayPayment(RequestPayment payment) {
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);

        addGETParam(RequestParam.AUTH_TOKEN);

        // The entity from RequestPayment is extended in place and then set as the post body.
        final MultipartEntity requestEntity = payment.getFormEntity();

        // add additional data here
        if (AcceptSDK.getSubMerchant()!=null){
            PaymentRequestV3.addSubMerchantInfo(requestEntity, AcceptSDK.getSubMerchant());
        }

        PaymentRequestV3.addPaymentAdditionalFields(requestEntity, AcceptSDK.getPaymentAdditionalFields());

        setPostEntity(requestEntity);

    }

    @Override
    protected Payment parseResponse(String response) throws JSONException, ParseException {
        JSONObject root = new JSONObject(response);
        L.d(AcceptSDK.TAG, "Payment technical message:" + root.optString("technical_message", "none"));

        Payment payment = new Payment(root);

        getApiResult().parsePaymentErrors(root);

        // When parsePaymentErrors found errors, this method calls no fail itself and leaves those
        // errors as the outcome.
        if (!getApiResult().getApiErrorResponse().hasErrors()) {
            if (payment.getStatus().equals(AcceptSDK.Status.REJECTED)) {
                fail(ApiResult.Fail.IllegalArguments, null);
            }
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
