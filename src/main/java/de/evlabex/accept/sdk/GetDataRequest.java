/*
 * Fetches custom app data for the given keys through an authenticated GET, sending each key as a
 * repeated keys[] parameter. The JSON object reply is reduced to a map of only the requested keys.
 */
package de.evlabex.accept.sdk;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class GetDataRequest extends CustomRequest<HashMap<String, String>> {

	private String[] keys;

	GetDataRequest(String[] keys) {
		super(RequestType.GET, RequestCollisionPolicy.PARALLEL);

		addGETParam(RequestParam.AUTH_TOKEN);

		for (String key : keys) {
			addGETParam("keys[]", key);
		}

		this.keys = keys;

	}

	@Override
	protected void preExecuteRequest() {

	}

	@Override
	protected HashMap<String, String> parseResponse(String data) throws JSONException, ParseException {

		JSONObject object = new JSONObject(data);
		HashMap<String, String> result = new HashMap<String, String>();
		// Keys missing from the reply are left out, so the map can hold fewer entries than were
		// requested.
		for (String key : keys) {
			if (object.has(key)) {
				String value = object.getString(key);
				if (value != null) {
					result.put(key, value);
				}
			}
		}

		return result;
	}

	@Override
	protected String getURI() {
		return "app_custom_datas.json";
	}

}
