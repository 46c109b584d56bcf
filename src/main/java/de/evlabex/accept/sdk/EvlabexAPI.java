package de.evlabex.accept.sdk;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * This class is the part of the SDK api, to use it internally.
 */
public class EvlabexAPI {


    /**
     * EvlabexAPI owns one HTTP client, built at construction, and hands it to each request; the
     * session token is always read from the preferences passed in.
     */
    public static final String GATEWAY_SIGNATURE = "gateway_signature";
    /**
     * Backend"s version id.
     */
    private static final String API_VERSION = "api/v3/";
    /**
     * Backend url (http://127.0.0.1, for example).
     */
    private String apiPath;
    /**
     * Holds the session token for backend queries.
     */
    private Preferences preferences;
    /**
     * Access- Parameter-Name.
     */
    private static final String PARAM_ACCESS_TOKEN = "access_token";
    /**
     * HTTP- Layer.
     */
    private final DefaultHttpClient httpClient;

    /**
     * Constructor.
     *
     * @param context application context
     * @param apiPath full api path
     * @param prefs preferences holding the session token
     */
    public EvlabexAPI(Context context, String apiPath, Preferences prefs) {
        this.apiPath = apiPath;
        this.httpClient = getNewHttpClient(context);
        preferences = prefs;
    }

    /**
     * Execute request.
     * This method will run a requests and fire listeners in request
     *
     * @param request mode
     * @param listener
     * @throws RequestNotStartedException if something went wrong with request
     * @return api result of a synchronous request, null for an asynchronous one
     */
    protected <T> ApiResult executeRequest(final CustomRequest<T> request, RequestMode mode, OnRequestFinishedListener<T> listener) throws RequestNotStartedException {
        // Stays null on the asynchronous path, whose outcome goes only to the listener.
        ApiResult result = null;
        if (mode == RequestMode.ASYNCHRONOUS) {
            L.d(this, "Starting async request");
            request.startAsyncRequest(this, httpClient, listener);
        } else {
            L.d(this, "starting synchronous request");
            request.startSynchronous(this, httpClient);
            // The result is read only after startSynchronous returns. The asynchronous branch
            // never reads it.
            result = request.getApiResult();
        }
        return result;
    }

    /**
     * Convert a String (Hex) to bytes[]. e.g. 0501 gets {0x05, 0x01}.
     *
     * @param s hex string.
     *
     * @return bytes array from string.
     */
    public static byte[] hexStringToByteArray(String s) {
        // Reads two characters per byte, high nibble first, so the length must be even. With an
        // odd length, charAt(i + 1) runs past the end and throws StringIndexOutOfBoundsException.
        // Example: "A3" gives (10 << 4) + 3 = 163, stored as byte -93.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * get a http client wih additional key stores.
     *
     * @param context
     *
     * @return the client, or null if it could not be created
     */
    private DefaultHttpClient getNewHttpClient(Context context) {
        // Any exception while loading the key stores or building the socket factory is caught here
        // and null is returned, so callers can receive a null client.
        DefaultHttpClient client = null;
        try {
            BasicHttpParams params = new BasicHttpParams();

            SchemeRegistry registry = getSchemeRegistryWithTrustedFactory(context);
            // A thread-safe connection manager lets this one client serve requests from several
            // threads.
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(cm, params);
        } catch (Exception e) {
            client = null;
        }

        return client;
    }

    /**
     * get a registry scheme.
     *
     * @param context
     *
     * @return
     * @throws java.security.cert.CertificateException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.KeyStoreException
     * @throws java.io.IOException
     * @throws java.security.UnrecoverableKeyException
     * @throws java.security.KeyManagementException
     */
    public static SchemeRegistry getSchemeRegistryWithTrustedFactory(Context context) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableKeyException, KeyManagementException {
        SchemeRegistry registry = new SchemeRegistry();

        // HTTPS on port 443 checks server certificates against the bundled key stores. Plain HTTP
        // on port 80 has no TLS.
        registry.register(new Scheme("https", new AdditionalKeyStoresSSLSocketFactory(getKeyStores(context)), 443));
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        return registry;
    }

    /**
     * get key stores for the trusted certificates.
     *
     * @param context
     *
     * @return
     * @throws java.security.KeyStoreException
     * @throws java.io.IOException
     * @throws java.security.cert.CertificateException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static KeyStore[] getKeyStores(Context context) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        // Always holds exactly two stores, one per raw resource. A load failure throws instead of
        // leaving a slot null.
        KeyStore[] keystores = new KeyStore[2];
        // Older devices use the v1 key store files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // JELLY_BEAN_MR1 is API level 17. Devices below it read the _v1 resources instead.
            keystores[0] = getKeyStore(context, R.raw.keystore);
            keystores[1] = getKeyStore(context, R.raw.keystoren);
        } else {
            keystores[0] = getKeyStore(context, R.raw.keystore_v1);
            keystores[1] = getKeyStore(context, R.raw.keystoren_v1);
        }
        return keystores;
    }

    /**
     * get a key store from given key store raw id.
     *
     * @param context
     * @param resourceId
     *
     * @return loaded key store
     * @throws java.security.KeyStoreException
     * @throws java.security.cert.CertificateException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.io.IOException
     */
    public static KeyStore getKeyStore(Context context, int resourceId) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {

        InputStream stream;
        KeyStore keyStore;
        stream = context.getResources().openRawResource(resourceId);
        // BKS is the Bouncy Castle key store format, so the raw resources must be in that format
        // or load throws.
        keyStore = KeyStore.getInstance("BKS");
        keyStore.load(stream, "<keystore-password>".toCharArray());
        stream.close();
        return keyStore;
    }

    /**
     * Copy params into a new list.
     *
     * @param params request parameters.
     *
     * @return wrapped parameter list
     */
    protected List<NameValuePair> wrapGetParams(List<NameValuePair> params) {
        List<NameValuePair> wrappedParams = new LinkedList<NameValuePair>();
        // Copies into a fresh list so callers can append without changing the list they passed in.
        // A null list makes addAll throw NullPointerException.
        wrappedParams.addAll(params);
        return wrappedParams;
    }

    /**
     * get special request param string.
     *
     * @param param
     *
     * @return param string or empty string if param was not found.
     */
    protected String getParam(RequestParam param) {
        // Only these three values return something. Any other RequestParam falls through to the
        // empty string.
        switch (param) {
            case AUTH_TOKEN:
                return getAccessToken();
            case API_URL:
                return apiPath;
            case API_VERSION:
                return API_VERSION;
        }

        return "";
    }

    /**
     * get name value pair param.
     *
     * @return the pair, or null if param has none
     */
    protected NameValuePair getParamPair(RequestParam param) {
        NameValuePair result = null;
        // Only AUTH_TOKEN produces a pair; every other value returns null.
        switch (param) {
            case AUTH_TOKEN:
                result = new NameValuePair(PARAM_ACCESS_TOKEN, getAccessToken());
                break;
        }

        return result;

    }

    /**
     * Access-Token-Getter.
     *
     * @return the session token from the preferences.
     */

    private String getAccessToken() {
        // Read on every call, so a token stored after construction is used by later requests.
        return preferences.getSessionToken();
    }

    void setTimeout(int timeoutSeconds) {
        // These fresh params replace every setting the client held before, not only the timeouts.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
        // The read timeout is 1.4 times the connect timeout. For example, 10 seconds gives 10000
        // ms to connect and 14000 ms between reads.
        HttpConnectionParams.setSoTimeout(params, (int) (timeoutSeconds * 1000 * 1.4));
        httpClient.setParams(params);
    }

    public Preferences getPreferences() {
        return preferences;
    }
}
