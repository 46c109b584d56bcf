/*
 * Requests a refund of the payment with the given id through an authenticated GET to its refund
 * endpoint. The returned Payment is stored as the result in every case.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class GetRefundPayment extends CustomRequest<Object> {

	private String uniqueID = "";

	GetRefundPayment(String uniqueID) {
		super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
		this.uniqueID = uniqueID;

		addGETParam(RequestParam.AUTH_TOKEN);
	}

	@Override
	protected void preExecuteRequest() {

	}

	@Override
	protected Object parseResponse(String response) throws JSONException, ParseException {
		JSONObject object = new JSONObject(response);
		Payment refundedPayment = new Payment(object);
		setResult(refundedPayment);

		// A reply parses as success only when the payment's status is REFUNDED; any other status
		// fails with RefundRejected.
		if (refundedPayment.getStatus().equals(AcceptSDK.Status.REFUNDED)) {
			setSuccess();
		} else {
			fail(ApiResult.Fail.RefundRejected, null);
		}

		return refundedPayment;
	}

	@Override
	protected String getURI() {
		return "payments/" + uniqueID + "/refund.json";
	}

}
