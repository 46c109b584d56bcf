/*
 * Makes blocking GET calls to the backend and turns each answer into a Response. The three public
 * calls only differ in path and result types; each goes through get, which adds the access token
 * as a query parameter and opens the connection. get reads the body and parses it with the shared
 * Jackson mapper into the success type on 2xx, or otherwise into the error type. Any IOException,
 * JSON parse failures included, becomes an IO Error.
 */
package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls to the backend that answer typed objects: reversal and refund of a transaction,
 * the current terminal firmware. Run them off the main thread.
 */
public class AcceptBackendService {

    /** An answer: its body, or the error and, for an HTTP error, the error body. */
    public static class Response<B, E> {
        private final B body;
        private final E errorBody;
        private final Error error;

        /**
         * On success error is null; hasError checks only error, since a parsed body may itself be
         * null.
         */
        Response(B body, E errorBody, Error error) {
            this.body = body;
            this.errorBody = errorBody;
            this.error = error;
        }

        public boolean hasError() {
            return error != null;
        }

        public Error getError() {
            return error;
        }

        public B getBody() {
            return body;
        }

        public E getErrorBody() {
            return errorBody;
        }
    }

    public static class Error {
        public enum ErrorType {
            IO, HTTP
        }

        public ErrorType type;
        public int httpErrorCode;
        public String message;

        Error(ErrorType type, int httpErrorCode, String message) {
            this.type = type;
            this.httpErrorCode = httpErrorCode;
            this.message = message;
        }

        @Override
        public String toString() {
            // For example, a refused refund prints as "HTTP 422: " followed by the raw error body.
            return type == ErrorType.IO ? "connection error: " + message : "HTTP " + httpErrorCode + ": " + message;
        }
    }

    private final String apiUrl;
    private final String accessToken;
    /**
     * Extra fields in backend JSON are skipped rather than failing the parse.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** @param apiUrl the API's URL with its version, ending with "/" */
    public AcceptBackendService(String apiUrl, String accessToken) {
        this.apiUrl = apiUrl;
        this.accessToken = accessToken;
    }

    public Response<AcceptTransaction, AcceptReverseErrors> reverse(String transactionId) {
        return get("payments/" + transactionId + "/reverse.json", AcceptTransaction.class, AcceptReverseErrors.class);
    }

    public Response<AcceptTransaction, AcceptRefundErrors> refund(String transactionId) {
        return get("payments/" + transactionId + "/refund.json", AcceptTransaction.class, AcceptRefundErrors.class);
    }

    public Response<AcceptFirmwareVersion, Void> firmwareVersion() {
        return get("terminal_firmware.json", AcceptFirmwareVersion.class, Void.class);
    }

    private <B, E> Response<B, E> get(String path, Class<B> bodyType, Class<E> errorType) {
        try {
            // A null token is sent as an empty value; URLEncoder turns "a b+c" into "a+b%2Bc". For
            // example, apiUrl ending "/v2/" joined with "payments/42/refund.json" gives
            // ".../v2/payments/42/refund.json?access_token=...".
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + path + "?access_token="
                    + URLEncoder.encode(accessToken == null ? "" : accessToken, "UTF-8")).openConnection();
            // This sends the request, a GET by default, and throws IOException if the connection
            // fails.
            int status = connection.getResponseCode();
            // Only 2xx counts as success, so a 304 takes the error path.
            boolean ok = status >= 200 && status < 300;
            // getErrorStream may be null when there is no body; read then returns "".
            String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (ok)
                return new Response<>(mapper.readValue(body, bodyType), null, null);
            // A non-JSON error body, such as an HTML page, also throws here and becomes an IO
            // error.
            E errorBody = errorType == Void.class || body.isEmpty() ? null : mapper.readValue(body, errorType);
            return new Response<>(null, errorBody, new Error(Error.ErrorType.HTTP, status, body));
        } catch (IOException e) {
            // httpErrorCode 0 marks that no HTTP status was received.
            return new Response<>(null, null, new Error(Error.ErrorType.IO, 0, e.toString()));
        }
    }

    /**
     * The stream is closed by try-with-resources, and all bytes are decoded together, so UTF-8
     * characters split across buffer reads stay intact.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
