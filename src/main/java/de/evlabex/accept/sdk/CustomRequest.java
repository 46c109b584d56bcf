/*
 * Base class for the SDK's HTTP requests, run either as an Android AsyncTask or synchronously on
 * the calling thread. Subclasses supply the URI, the response parser and a pre-execute hook. The
 * base class does the rest: it builds the query string, the POST/PUT body and the headers, runs
 * the request through the given HttpClient, and records the outcome in a shared ApiResult that the
 * listener or the caller reads. Parameters and headers are collected from construction onwards.
 * startAsyncRequest or startSynchronous must run before doInBackground, because that method reads
 * mApi and mClient. AcceptSDK is told when each request starts and stops.
 */
package de.evlabex.accept.sdk;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.util.ServiceCodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * An internal Asynchronous implementation of a communication request.
 * 
 * @param <T>
 *            Resulting type. Parsing JSON to T.
 */
public abstract class CustomRequest<T> extends AsyncTask<Boolean, Object, T> {

	/**
	 * Holds the parsed value; set during doInBackground or by setResult, and may be replaced
	 * through preReturnResult.
	 */
	private T result = null;
	/**
	 * Starts out successful in the constructor, so a request that never calls fail reports
	 * success.
	 */
	private ApiResult apiResult = null;

	private HttpClient mClient = null;
	private EvlabexAPI mApi = null;

	/**
	 * When a body is already set through setPostEntity, doInBackground sends it as it is instead
	 * of building one from the POST params and files.
	 */
	private HttpEntity mEntity;

	private List<NameValuePair> mGetParams;
	/**
	 * Header and POST lists hold this package's NameValuePair, so that class must implement the
	 * Apache interface for these adds to compile.
	 */
	private List<org.apache.http.NameValuePair> mHeaders;
	private List<org.apache.http.NameValuePair> mPostParams;
	private List<NameFilePair> mPostFiles;

	/**
	 * A set, so adding the same RequestParam twice sends it once; values are resolved from the API
	 * only when the request runs.
	 */
	private Set<RequestParam> mRequestParams = new HashSet<RequestParam>();

	private OnRequestFinishedListener<T> mListener;

	private HttpUriRequest request;

	/**
	 * Set by the first effective fail, after which further fail calls are ignored and the first
	 * reason is kept.
	 */
	private boolean failed = false;

	public enum RequestType {
		GET, PUT, POST
	}

	private String assignedName = "";

	public CustomRequest(RequestType type, RequestCollisionPolicy policy) {
		this(type, policy, true);
	}

	/**
	 * The client_info parameters are a snapshot of AcceptSDK state at construction time, not at
	 * send time.
	 */
	public CustomRequest(RequestType type, RequestCollisionPolicy policy, boolean initClientInfo) {
		this.mType = type;
		this.collisionPolicy = policy;
		addHeader("User-Agent", "Android");
		addHeader("X-Compatibility-Level", "19");
		apiResult = new ApiResult();
		apiResult.success();

		if (initClientInfo) {
			initClientInfoParameters();
		}
	}

	protected final void setAPIResult(ApiResult apiResult) {
		this.apiResult = apiResult;
	}

	private void initClientInfoParameters() {
		addGETParam("client_info[os]", "android");
		addGETParam("client_info[os_version]", Build.VERSION.RELEASE);
		addGETParam("client_info[device_name]", Build.MODEL);

		TerminalInfo info = AcceptSDK.getTerminalInfo();
		if (info != null) {
			addGETParam("client_info[terminal_serial_no]", info.serialNumber);
			addGETParam("client_info[terminal_firmware_version]", info.firmwareVersion);
			addGETParam("client_info[terminal_family_name]", info.familyName);
			// The vendor parameter is skipped when null, while the other terminal fields are added
			// whenever info exists.
			if (info.vendor != null) {
				addGETParam("client_info[terminal_vendor_sdk_version]", info.vendor);
			}
		}
		PackageInfo appInfo = AcceptSDK.getAppPackageInfo();
		if (appInfo != null) {
			// For example, versionName 2.1 with versionCode 42 is sent as "2.1(42)".
			addGETParam("client_info[app_version]", appInfo.versionName + "(" + appInfo.versionCode + ")");
			addGETParam("client_info[app_id]", appInfo.packageName + "");
		}

		String sdkVersion = AcceptSDK.getSDKVersion();
		if (!TextUtils.isEmpty(sdkVersion)) {
			addGETParam("client_info[accept_sdk_version]", sdkVersion);
		}

		// The service code is sent only when the flag is on and the code is non-empty, after
		// passing through ServiceCodeUtils.
		if (AcceptSDK.getSendTrack2ServiceCodeFlag()) {
			String serviceCode = AcceptSDK.getTrack2ServiceCode();
			if (!TextUtils.isEmpty(serviceCode)) {
				addGETParam("client_info[t2sc]", ServiceCodeUtils.encodeServiceCode(serviceCode));
			}
		}
	}

	protected HttpClient getHttpClient() {
		return mClient;
	}

	public void assignName(String name) {
		this.assignedName = name;
	}

	public String getAssignedName() {
		return assignedName;
	}

	/**
	 * Client, listener and API must be set before execute(), since doInBackground reads them on
	 * the worker thread.
	 */
	protected final void startAsyncRequest(EvlabexAPI api, HttpClient client, OnRequestFinishedListener<T> listener) {
		this.mClient = client;
		this.mListener = listener;
		this.mApi = api;
		execute();
	}

	/**
	 * @param api - communicator
	 * @param client - used http client.
	 */
	protected final void startSynchronous(EvlabexAPI api, HttpClient client) {
		// Runs on the caller's thread with no listener, and onPostExecute is not called, so the
		// caller reads getResult and getApiResult afterwards.
		this.mClient = client;
		this.mApi = api;

		onPreExecute();
		if (isCancelled()) {
			return;
		}
		result = doInBackground();
		// Only this path copies the result into apiResult.
		apiResult.setResult(result);

		AcceptSDK.requestStopped(this);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread for async execution, but on the caller's thread for synchronous
		// execution.
		preExecuteRequest();
	}

	protected abstract void preExecuteRequest();

	@Override
	protected final T doInBackground(Boolean... params) {
		AcceptSDK.requestStarted(this);

		String post = null;

		request = null;
		// With useFullPath the version is appended to the base; a URI from getURI that already
		// starts with http is used unchanged.
		String apiUrl = mApi.getParam(RequestParam.API_URL);
		if (useFullPath()) {
			// append the API version to the base URL
			apiUrl += mApi.getParam(RequestParam.API_VERSION);
		}

		String uri = getURI();
		if (!uri.startsWith("http")) {
			uri = apiUrl + getURI();
		}

		// Resolving the registered params here means their current values, such as the auth token,
		// are sent, not the values at construction.
		for (RequestParam param : mRequestParams) {
			addGETParam(mApi.getParamPair(param));
		}

		// The query string is added only when wrapGetParams returns a non-empty list; the GET
		// params are UTF-8 form-encoded.
		if (mApi.wrapGetParams(getGETParams()).size() > 0) {
			uri += "?" + URLEncodedUtils.format(getGETParams(), "utf-8");
		}
		L.e("AcceptSDK-SENDING >> ", uri);

		if (isCancelled()) {
			return null;
		}

		switch (mType) {
		case POST:
		case PUT: {
			// do post

			// merge all files and parameters. If there are some files, do
			// special BROWSER_COMPATIBLE entity, otherwise do key-value entity
			if (this.mEntity == null) {
				// The body is built once and cached in mEntity, so later calls reuse it even if
				// params change; an encoding failure leaves it null and the request goes out
				// without a body.
				try {

					if (getPOSTFiles().size() > 0) {

						MultipartEntity filesEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						for (NameFilePair fp : getPOSTFiles()) {
							try {
								// Each file part is named after its filename; a part that throws
								// is dropped without notice.
								filesEntity.addPart(fp.getFilename(), new ByteArrayBody(fp.getData(), fp.getFilename()));
							} catch (Exception e) {
							}
						}

						// add all normal parameters to the entity too
						for (org.apache.http.NameValuePair np : getPOSTParams()) {
							try {
								filesEntity.addPart(np.getName(), new StringBody(np.getValue(), Charset.forName("UTF-8")));
							} catch (Exception e) {
							}
						}

						this.mEntity = filesEntity;
					} else {
						this.mEntity = new UrlEncodedFormEntity(getPOSTParams(), "utf-8");
					}
				} catch (UnsupportedEncodingException e) {
				}
			}

			if (mType == RequestType.POST) {
				HttpPost reqPost = new HttpPost(uri);

				if (mEntity != null) {
					reqPost.setEntity(mEntity);
				}
				request = reqPost;
			} else {
				HttpPut reqPost = new HttpPut(uri);
				if (mEntity != null) {
					reqPost.setEntity(mEntity);
				}
				request = reqPost;
			}

			// The body is serialised only to pass it to logRequest, which does nothing unless
			// overridden.
			if (mEntity != null) {
				// write entity to a stream and log it
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				try {
					mEntity.writeTo(outstream);
				} catch (IOException e) {
					L.e(this, "Failed to create entity", e);
				}
				logRequest(outstream.toString());

			}
		}
			break;
		// Placing default before GET makes any unlisted type fall back to GET.
		default:
		case GET: {
			HttpGet reqGet = new HttpGet(uri);
			request = reqGet;

		}
			break;
		}

		// The timeout is pushed to the API object before every execution.
		mApi.setTimeout(getTimeout());
		for (org.apache.http.NameValuePair header : getHeaders()) {
			request.addHeader(header.getName(), header.getValue());
		}

		// Without network the request is still built, but it is not executed because apiResult no
		// longer reports success.
		if (!AcceptSDK.isNetworkConnected()) {
			fail(ApiResult.Fail.Network, null);
		}

		if (isCancelled()) {
			return null;
		}

		HttpResponse response = null;

		if (apiResult.isSuccess()) {
			try {
				response = mClient.execute(request);

			} catch (InterruptedIOException e) {
				L.e(this, "Network error occurred - Timeout", e);
				fail(ApiResult.Fail.NetworkTimeOut, e);

			} catch (IOException e) {
				// handle connection error here
				L.e(this, "Network error occurred", e);
				L.e(this, Log.getStackTraceString(e));
				fail(ApiResult.Fail.Network, e);
			}

			if (isCancelled()) {
				return null;
			}
		}

		// Reading the body also runs on failure when a subclass opts in through parseOnFailure.
		if (apiResult.isSuccess() || parseOnFailure()) {
			try {

				if (response.getEntity() != null) {
					post = EntityUtils.toString(response.getEntity(), "utf-8");
				} else {
					L.i(this, "Response is empty");
				}

				// validateResponse lets the ApiResult judge the response; if it marks a failure,
				// parsing goes through the parseOnFailure branch instead.
				if (apiResult.isSuccess()) {
					validateResponse(apiResult, post, response);
				}

				L.d("DONE >> ", post);

				if (apiResult.isSuccess()) {
					// parse and return data
					result = parseResponse(post);
				} else {
					if (parseOnFailure()) {
						try {
							// Parse errors on this branch are only logged, so the failure already
							// recorded stays the one reported.
							result = parseResponse(post);
						} catch (Exception e) {
							L.e(this, "Error occured", e);
						}
					}
				}

			} catch (ClientProtocolException e) {
				L.e(this, "Network error occured", e);
				fail(ApiResult.Fail.Network, e);

			} catch (IOException e) {
				L.e(this, "Network error occured", e);
				fail(ApiResult.Fail.Network, e);

			} catch (JSONException e) {
				L.e(this, "Error occured when processing response", e);
				fail(ApiResult.Fail.IllegalArguments, e);
			} catch (Exception e) {
				L.e(this, "Uneexpected error occured when processing request", e);
				fail(ApiResult.Fail.Unexpected, e);
			}
		}

		// Whatever preReturnResult yields is what gets returned and passed to the listener.
		result = preReturnResult();
		// authorizationRequired is set by adding AUTH_TOKEN, so only authenticated requests end
		// the session on an Unauthorized code.
		if (authorizationRequired) {
			// request requires valid authorization, 
			// lets check and inform about session expired
			if (!apiResult.isSuccess()) {
				if (apiResult.getCode() == ApiResult.Code.Unauthorized) {
					//checking if we need to handle session end
					
					AcceptSDK.sessionTerminated();
				}
			}
		}
		return result;
	}

	protected int getTimeout() {
		return AcceptSDK.getPrefTimeout();
	}

	protected void validateResponse(ApiResult result, String entity, HttpResponse response) {
		result.handleResponse(response, entity);
	}

	protected abstract String getURI();

	protected abstract T parseResponse(String data) throws JSONException, ParseException;

	protected T preReturnResult() {
		return result;
	}

	@Override
	protected void onCancelled() {
		AcceptSDK.requestStopped(this);
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(T result) {

		AcceptSDK.requestStopped(this);
		postExecuteRequest();
		if (mListener != null) {
			mListener.onRequestFinished(apiResult, result);
		}
	}

	protected void postExecuteRequest() {

	}

	protected boolean parseOnFailure() {
		return false;
	}

	/**
	 * Cancel current request.
	 */
	public final void cancelRequest() {
		// Aborts an in-flight HTTP call; exceptions from aborting are ignored.
		try {
			if (request != null) {
				request.abort();
			}
		} catch (Exception e) {
		}

		// Tells the hook whether cancellation was requested from the UI thread.
		boolean mainThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
		cancelRequested(mainThread);
		cancel(true);
		apiResult.cancel();
	}

	protected void cancelRequested(boolean mainThread) {

	}

	public RequestType getRequestType() {
		return mType;
	}

	public RequestCollisionPolicy getCollisionPolicy() {
		return this.collisionPolicy;
	}

	private boolean authorizationRequired = false;

	private final RequestType mType;
	private final RequestCollisionPolicy collisionPolicy;

	final void setPostEntity(HttpEntity entity) {
		this.mEntity = entity;
	}

	protected final HttpEntity getEntity() {
		return mEntity;
	}

	/**
	 * The list getters create their list lazily, so they never return null.
	 */
	protected final List<NameValuePair> getGETParams() {
		if (mGetParams == null) {
			mGetParams = new LinkedList<NameValuePair>();
		}

		return mGetParams;
	}

	protected final List<org.apache.http.NameValuePair> getPOSTParams() {
		if (mPostParams == null) {
			mPostParams = new LinkedList<org.apache.http.NameValuePair>();
		}
		return mPostParams;
	}

	/**
	 * Replaces the whole list, including the client_info entries added by the constructor.
	 */
	protected final void setGETParams(List<NameValuePair> params) {

		this.mGetParams = params;
	}

	protected final void addGETParam(String key, String value) {
		getGETParams().add(new NameValuePair(key, value));
	}

	/**
	 * Only registers the param; its value is added in doInBackground. AUTH_TOKEN also turns on
	 * session-expiry handling.
	 */
	protected final void addGETParam(RequestParam param) {
		mRequestParams.add(param);
		if (param == RequestParam.AUTH_TOKEN) {
			authorizationRequired = true;
		}
	}

	protected final void addGETParam(NameValuePair param) {
		getGETParams().add(param);
	}

	protected void addPOSTParam(org.apache.http.NameValuePair param) {
		getPOSTParams().add(param);
	}

	protected void addPOSTParam(String key, String value) {
		getPOSTParams().add(new NameValuePair(key, value));
	}

	protected final List<org.apache.http.NameValuePair> getHeaders() {
		if (mHeaders == null) {
			mHeaders = new LinkedList<org.apache.http.NameValuePair>();
		}
		return mHeaders;
	}

	/**
	 * Replaces all headers, including the User-Agent and X-Compatibility-Level defaults.
	 */
	protected final void setHeaders(List<org.apache.http.NameValuePair> headers) {
		mHeaders = headers;
	}

	protected final void addHeader(String key, String value) {
		getHeaders().add(new NameValuePair(key, value));
	}

	/**
	 * For example, "amount" becomes "payment[amount]".
	 */
	protected static String payBracket(String tag) {
		return "payment" + "[" + tag + "]";
	}


	public T getResult() {
		return result;
	}

	public ApiResult getApiResult() {
		return apiResult;
	}

	protected boolean useFullPath() {
		return true;
	}

	/**
	 * e may be null; nothing changes once the request is cancelled or has already failed.
	 */
	final protected void fail(ApiResult.Fail fail, Throwable e) {
		if (!isStopped()) {
			apiResult.fail(fail, Log.getStackTraceString(e));
			failed = true;
		}
	}

	protected boolean isStopped() {
		return isCancelled() || failed;
	}

	/**
	 * Resets apiResult to success; the failed flag is left as it is.
	 */
	protected void setSuccess() {
		apiResult.success();
	}

	protected final EvlabexAPI getAPI() {
		return mApi;
	}

	protected void setResult(T result) {
		this.result = result;
	}

	protected class NameFilePair {
		private String filename;
		private byte[] data;

		NameFilePair(String fileName, byte[] fileData) {
			this.filename = fileName;
			this.data = fileData;
		}

		protected String getFilename() {
			return filename;
		}

		protected byte[] getData() {
			return data;
		}

	}

	/**
	 * Adding any file switches the body from form encoding to multipart.
	 */
	protected void addPOSTFile(String fileName, byte[] fileData) {
		getPOSTFiles().add(new NameFilePair(fileName, fileData));
	}

	protected List<NameFilePair> getPOSTFiles() {
		if (mPostFiles == null) {
			mPostFiles = new LinkedList<CustomRequest<T>.NameFilePair>();
		}
		return mPostFiles;
	}

	/**
	 * Receives the serialised POST/PUT body; does nothing by default.
	 */
	protected void logRequest(String request) {

	}
}
