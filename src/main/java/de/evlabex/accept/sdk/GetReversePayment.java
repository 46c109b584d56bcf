/*
 * Requests reversal of the payment with the given id through an authenticated GET to its reverse
 * endpoint, with an optional note and response code. The reply is parsed into a Payment, which is
 * stored as the result whether or not the reversal succeeded.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class GetReversePayment extends CustomRequest<Object> {

	private static final String FNC_TYPE_PARAM = "fnc_type";
	private static final String RRC_TYPE_PARAM = "rupay_response_code";
	private static final String NOTE_PARAM = "note";

	private String uniqueID = "";

	GetReversePayment(String uniqueID, String message, boolean technicalNote, String rupayResponseCode) {
		super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
		this.uniqueID = uniqueID;

		addGETParam(RequestParam.AUTH_TOKEN);
		if (!TextUtils.isEmpty(message)) {
			addGETParam(NOTE_PARAM, message);
		}
		// fnc_type is always sent: "technical" when technicalNote is true, otherwise "void"; the
		// note and response code are sent only when non-empty.
		addGETParam(FNC_TYPE_PARAM, (technicalNote) ? ("technical") : ("void"));
		if (!TextUtils.isEmpty(rupayResponseCode)) {
			addGETParam(RRC_TYPE_PARAM, rupayResponseCode);
		}
	}

	@Override
	protected void preExecuteRequest() {

	}

	@Override
	protected Object parseResponse(String response) throws JSONException, ParseException {
		JSONObject object = new JSONObject(response);
		Payment result = new Payment(object);
		setResult(result);

		// Success requires the returned status to be REVERSED; anything else fails with
		// ReverseRejected.
		if (result.getStatus().equals(AcceptSDK.Status.REVERSED)) {
			setSuccess();
		} else {
			fail(ApiResult.Fail.ReverseRejected, null);
		}

		return result;
	}

	@Override
	protected String getURI() {
		return "payments/" + uniqueID + "/reverse.json";
	}
}
