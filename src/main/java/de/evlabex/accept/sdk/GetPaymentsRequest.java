/*
 * Lists payments through an authenticated GET with optional paging, search text, time window,
 * since-id, ordering and status filters. The search endpoint is used when there is a query or when
 * the status-taking constructor was used. The JSON array reply becomes Payment objects, which are
 * then filtered again locally against the query.
 */
package de.evlabex.accept.sdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal request for payments fetching.
 */
class GetPaymentsRequest extends CustomRequest<List<Payment>> {

	private static final String PARAM_PAGE = "page";
	private static final String PARAM_PAGE_SIZE = "per_page";
	private static final String PARAM_QUERY = "query";
	private static final String PARAM_STATUS = "state";
	private static final String PARAM_SINCE = "since_timestamp";
	private static final String PARAM_SINCE_PAYMENT = "since_id";
	private static final String PARAM_UNTIL = "until_timestamp";
	private static final String PARAM_ORDER = "order";
	private static final String PARAM_ORDER_BY = "order_by";

	/**
	 * True only from the first constructor, even when status is null, so that constructor always
	 * targets the search endpoint.
	 */
	private boolean statusFilter;
	private String query = "";

	GetPaymentsRequest(Integer page, Integer pageSize, String searchQuery, AcceptSDK.Status status, Long sinceUtc, Long untilUtc, String since, String orderBy, String order) {
		super(RequestType.GET, RequestCollisionPolicy.PARALLEL);

		addGETParam(RequestParam.AUTH_TOKEN);
		addParams(page, pageSize, searchQuery, status, sinceUtc, untilUtc, since, orderBy, order);

		this.query = searchQuery;
		this.statusFilter = true;
	}

	GetPaymentsRequest(Integer page, Integer pageSize, String searchQuery, Long sinceUtc, Long untilUtc, String since, String orderBy, String order) {
		super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
		addGETParam(RequestParam.AUTH_TOKEN);
		addParams(page, pageSize, searchQuery, null, sinceUtc, untilUtc, since, orderBy, order);
		this.query = searchQuery;
	}

	GetPaymentsRequest(Integer page, Integer pageSize, String searchQuery, Long sinceUtc, Long untilUtc, String since) {
		this(page, pageSize, searchQuery, sinceUtc, untilUtc, since, null, null);
	}

	private void addParams(Integer page, Integer pageSize, String searchQuery, Long sinceUtc, Long untilUtc, String since) {
		addParams(page, pageSize, searchQuery, null, sinceUtc, untilUtc, since, null, null);
	}

	private void addParams(Integer page, Integer pageSize, String searchQuery, AcceptSDK.Status status, Long sinceUtc, Long untilUtc, String since, String orderBy, String order) {

		// Null arguments and empty strings are simply not sent.
		if (page != null) {
			addGETParam(PARAM_PAGE, Integer.toString(page));
		}
		if (pageSize != null) {
			addGETParam(PARAM_PAGE_SIZE, Integer.toString(pageSize));
		}

		if (!TextUtils.isEmpty(searchQuery)) {
			addGETParam(PARAM_QUERY, searchQuery);
		}
		if (sinceUtc != null) {
			// Milliseconds are truncated to whole seconds, for example 1700000000999 becomes
			// "1700000000".
			addGETParam(PARAM_SINCE, Long.toString(sinceUtc / 1000));
		}
		if (untilUtc != null) {
			addGETParam(PARAM_UNTIL, Long.toString(untilUtc / 1000));
		}

		if (!TextUtils.isEmpty(since)) {
			addGETParam(PARAM_SINCE_PAYMENT, since);
		}

		if (orderBy != null) {
			addGETParam(PARAM_ORDER_BY, orderBy);
		}

		if (order != null) {
			addGETParam(PARAM_ORDER, order);
		}

		if (status != null) {
			// The status is sent as its toString value in lower case.
			addGETParam(PARAM_STATUS, status.toString().toLowerCase());
		}
	}

	@Override
	protected List<Payment> parseResponse(String response) throws JSONException, ParseException {
		List<Payment> payments = new ArrayList<Payment>();

		JSONArray items = new JSONArray(response);
		for (int i = 0; i < items.length(); i++) {
			JSONObject object = items.getJSONObject(i);

			Payment payment = new Payment(object);
			// With no query every payment is kept; otherwise only those matching
			// validatePaymentForQuery are kept.
			if (TextUtils.isEmpty(query)) {
				payments.add(payment);
			} else {
				if (validatePaymentForQuery(payment, query)) {
					payments.add(payment);
				}
			}
		}

		return payments;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean validatePaymentForQuery(Payment payment, String query) {

		// Names, amount and date are compared case-insensitively as substrings.
		String lowerQuery = query.toLowerCase();

		String first = payment.getCardHolderFirstName();
		String last = payment.getCardHolderLastName();

		String amount = payment.getTotalAmount().toString();

		// The date is formatted in the device's default time zone, so matches follow local time.
		String date = new SimpleDateFormat("dd.MM.yyyy - HH:mm").format(payment.getProcessUTC());

		if (first != null && first.toLowerCase().contains(lowerQuery)) {
			return true;
		}

		if (last != null && last.toLowerCase().contains(lowerQuery)) {
			return true;
		}

		// Commas in the query become dots, so a query of "12,5" matches an amount string
		// containing "12.5".
		if (amount.toLowerCase().contains(lowerQuery.replace(",", "."))) {
			return true;
		}

		if (date.toLowerCase().contains(lowerQuery)) {
			return true;
		}

		// transaction type is matched against the original, case-sensitive query
		if (payment.getTransactionTypeString().contains(query) || query.contains(payment.getTransactionTypeString())) {
			return true;
		}

		return false;
	}

	@Override
	protected void preExecuteRequest() {

	}

	@Override
	protected String getURI() {
		// The plain listing endpoint is used only when there is no query and no status constructor
		// was used.
		if (TextUtils.isEmpty(query) && !statusFilter) {
			return "payments.json";
		} else {
			return "payments/search.json";
		}
	}
}
