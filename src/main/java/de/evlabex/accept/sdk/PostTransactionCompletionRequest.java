/*
 * Sends a PUT to payments/<last transaction ID>.json that completes the transaction whose ID the
 * pre-authorisation request stored in AcceptSDK. The form carries the last application cryptogram
 * when there is one, a fixed expects_tc of "0", and the signature PNG when the transaction is
 * certified with a signature. The response is read twice: Jackson maps it to the returned
 * AcceptTransaction, and org.json parses it again for payment errors, any of which fails the
 * request as IllegalArguments.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.evlabex.accept.sdk.backend.AcceptTransaction;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Request} for completing the last transaction at the Accept Backend.
 */
class PostTransactionCompletionRequest extends CustomRequest<AcceptTransaction> {
    PostTransactionCompletionRequest() {
        super(RequestType.PUT, RequestCollisionPolicy.CANCEL_OLD, false);
        addGETParam(RequestParam.AUTH_TOKEN);
        // The form is built once, in the constructor, so it reflects the cryptogram and signature
        // held by AcceptSDK at that moment.
        setPostEntity(getTransactionUpdateFormEntity());
    }

    @Override
    protected AcceptTransaction parseResponse(String response) throws JSONException {
        AcceptTransaction res;

        try {
            res = new ObjectMapper().readValue(response, AcceptTransaction.class);
        } catch (IOException e) {
            // Jackson's IOException is rethrown as a JSONException so that callers deal only with
            // the exception this method declares.
            throw new JSONException(e.getMessage());
        }
        JSONObject mainObject = new JSONObject(response);

        getApiResult().parsePaymentErrors(mainObject);
        if (getApiResult().getApiErrorResponse().hasErrors()) {
            fail(ApiResult.Fail.IllegalArguments, null);
        }

        return res;
    }

    @Override
    protected void preExecuteRequest() {
    }

    @Override
    protected String getURI() {
        return "payments/" + AcceptSDK.getLastTransactionID() + ".json";
    }

    private MultipartEntity getTransactionUpdateFormEntity() {
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {

            // Only a non-empty cryptogram is sent, as the transaction certificate part.
            String lastTVR = AcceptSDK.getLastApplicationCryptogram();
            if (!TextUtils.isEmpty(lastTVR)) {
                multipartEntity.addPart("payment[cnp_transaction_certificate]", new StringBody(lastTVR));
            }

            multipartEntity.addPart("payment[expects_tc]", new StringBody("0"));

            // The signature is attached only when the transaction is certified with a signature
            // and signature bytes exist. Otherwise the form has just the certificate and
            // expects_tc parts.
            if (AcceptSDK.isCurrentTransactionCertifiedWithSignature()) {
                byte[] image = AcceptSDK.getSignatureBytes();
                if (image != null) {
                    L.e(this, "SIGNATURE INCLUDED");
                    ByteArrayBody byteArrayBody = new ByteArrayBody(image, "image/png", "signature.png");

                    multipartEntity.addPart(RequestPayment.payBracket("signature"), byteArrayBody);
                }
            }

        } catch (UnsupportedEncodingException e) {
            // An encoding failure is logged and the entity is returned with whatever parts were
            // added before it.
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }

        return multipartEntity;
    }
}
