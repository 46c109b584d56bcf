/*
 * Sends a POST to payments.json with an amount of zero, a currency and the literal transaction
 * type "null". The currency comes from the request payment, or from the SDK's current currency
 * when the payment has none. The response becomes a Payment. The request is failed as
 * IllegalArguments only when the backend rejected the payment without reporting any parsed errors.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.Payment;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

class PostZeroTransaction extends CustomRequest<Payment> {

    PostZeroTransaction(RequestPayment payment) {
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);
        addGETParam(RequestParam.AUTH_TOKEN);

        MultipartEntity paymentFormEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            // Zero scaled to minor units is still zero, so the amount part is always "0".
            paymentFormEntity.addPart(RequestPayment.payBracket("amount"), new StringBody(BigDecimal.ZERO.scaleByPowerOfTen(2).toBigInteger().toString()));
            String currency = payment.getCurrency();
            if (TextUtils.isEmpty(currency)) {
                currency = AcceptSDK.getCurrency();
            }
            paymentFormEntity.addPart(RequestPayment.payBracket("currency"), new StringBody(currency));
            paymentFormEntity.addPart(RequestPayment.payBracket("transaction_type"), new StringBody("null"));
        } catch (UnsupportedEncodingException e) {
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }

        setPostEntity(paymentFormEntity);
    }

    @Override
    protected Payment parseResponse(String response) throws JSONException, ParseException {
        JSONObject mainObject = new JSONObject(response);
        // Logs the backend's technical message, or "none" when the key is absent.
        L.d(AcceptSDK.TAG, "Payment technical message:" + mainObject.optString("technical_message", "none"));

        Payment payment = new Payment(mainObject);
        getApiResult().parsePaymentErrors(mainObject);

        // A rejection that comes with parsed errors is not failed here. Only a REJECTED status
        // with an empty error response turns into IllegalArguments.
        if (!getApiResult().getApiErrorResponse().hasErrors() && payment.getStatus().equals(AcceptSDK.Status.REJECTED)) {
            fail(ApiResult.Fail.IllegalArguments, null);
        }

        return payment;
    }

    @Override
    protected void preExecuteRequest() {
    }

    @Override
    protected String getURI() {
        return "payments.json";
    }
}
