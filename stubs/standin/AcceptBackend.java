package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.evlabex.accept.sdk.util.emv.EmvUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the payment SDK's backend: a small HTTP server on this machine. It keeps users and
 * their tokens (OAuth2 password grant at oauth2/token), the merchant that user.json describes, the
 * app's custom data, and the payments that the payment posts create, with their states after
 * capture, refund and reversal and the signature images they come with; totals, searches and
 * receipts are computed from them. Paths are those of the SDK under API_PATH + "api/v3/". A
 * missing, unknown or expired token gets 401. For the terminal it offers a configuration (device_configuration.json, config.zip) and a firmware
 * (terminal_firmware.json, firmware.zip).
 * Start it with main [port]; its API path is http://127.0.0.1:PORT/.
 */
public class AcceptBackend {

    private static final String CLIENT_ID = "demo-client", CLIENT_SECRET = "demo-secret";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> customData = new HashMap<>();
    private final List<JSONObject> payments = new ArrayList<>();
    private final List<String> receipts = new ArrayList<>();
    private final Map<String, byte[]> signatures = new HashMap<>();
    private int depReports;
    private int configVersion;
    private final Map<String, byte[]> configFiles = new LinkedHashMap<>();
    private String firmwareVersion;
    private byte[] firmware;
    private String baseUrl;
    private final Map<String, String[]> cards = new HashMap<>();
    private boolean issuerReachable = true;
    private JSONObject merchant;
    private HttpServer server;

    public synchronized AcceptBackend addUser(String username, String password) {
        passwords.put(username, password);
        return this;
    }

    /** @param merchant user.json's body for every user */
    public synchronized AcceptBackend setUserData(JSONObject merchant) {
        this.merchant = merchant;
        return this;
    }

    public synchronized AcceptBackend putCustomData(String key, String value) {
        customData.put(key, value);
        return this;
    }

    /** The terminal configuration device_configuration.json offers: its version and files (zipped as config.zip). */
    public synchronized AcceptBackend setDeviceConfiguration(int version, Map<String, byte[]> files) {
        configVersion = version;
        configFiles.clear();
        configFiles.putAll(files);
        return this;
    }

    /** The terminal firmware terminal_firmware.json offers (its zip is served as firmware.zip). */
    public synchronized AcceptBackend setFirmware(String version, byte[] zip) {
        firmwareVersion = version;
        firmware = zip;
        return this;
    }

    /**
     * A card the issuer knows: its PIN and the most it allows a payment. The terminal stand-in's
     * PIN block is the start of SHA-256(PIN + PAN), which the issuer checks the same way.
     */
    public synchronized AcceptBackend addCard(String pan, String pin, String limit) {
        cards.put(pan, new String[]{pin, limit});
        return this;
    }

    /** Whether card payments can be authorised online; when not, they are answered 503. */
    public synchronized void setIssuerReachable(boolean reachable) {
        issuerReachable = reachable;
    }

    /** Ends every session, as their expiry does. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** @return "email:ADDRESS" or "sms:PHONE" and the payment's id, for each receipt sent */
    public synchronized List<String> getReceipts() {
        return new ArrayList<>(receipts);
    }

    public synchronized int getDepReports() {
        return depReports;
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], params);
        else
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        if (exchange.getRequestURI().getPath().endsWith(".zip")) {
            byte[] zip = zip(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(zip == null ? 404 : 200, zip == null ? -1 : zip.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                if (zip != null)
                    stream.write(zip);
            }
            return;
        }
        Object[] answer;
        try {
            answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
        } catch (JSONException | RuntimeException e) {
            answer = new Object[]{422, error("-300", e.toString())};
        }
        byte[] out = answer[1].toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) answer[0], out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private synchronized byte[] zip(String path) throws IOException {
        if (path.equals("/firmware.zip"))
            return firmware;
        if (!path.equals("/config.zip") || configFiles.isEmpty())
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : configFiles.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, List<String>> params) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd)
                continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            // a file (the signature image) keeps its bytes, one char each
            boolean file = part.substring(0, headerEnd).contains("filename=");
            params.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String param(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("errors", new JSONObject().put("base",
                    new JSONArray().put(new JSONObject().put("code", code).put("body", message))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private JSONObject find(String id) {
        for (JSONObject payment : payments) {
            if (payment.optString("transaction_id").equals(id))
                return payment;
        }
        return null;
    }

    /** @return {status, body} */
    private synchronized Object[] answer(String method, String path, Map<String, List<String>> params) throws JSONException {
        if (path.equals("/oauth2/token")) {
            String user = param(params, "username");
            if (!CLIENT_ID.equals(param(params, "client_id")) || !CLIENT_SECRET.equals(param(params, "client_secret"))
                    || user == null || !param(params, "password").equals(passwords.get(user)))
                return new Object[]{401, new JSONObject().put("error", "invalid_grant")};
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            return new Object[]{200, new JSONObject().put("access_token", token).put("expires_in", 7200)};
        }
        if (!path.startsWith("/api/v3/") || !tokens.containsKey(param(params, "access_token")))
            return new Object[]{401, new JSONObject().put("error", "invalid_token")};
        String call = path.substring("/api/v3/".length());
        if (call.equals("user.json"))
            return new Object[]{200, merchant};
        if (call.equals("app_custom_datas.json")) {
            JSONObject data = new JSONObject();
            for (String key : params.getOrDefault("keys[]", new ArrayList<>())) {
                if (customData.containsKey(key))
                    data.put(key, customData.get(key));
            }
            return new Object[]{200, data};
        }
        boolean online = !params.getOrDefault("payment[expects_tc]", new ArrayList<>()).contains("0");
        if (call.equals("payments.json") && method.equals("POST") && !issuerReachable && online
                && "card_payment".equals(param(params, "payment[transaction_type]")))
            return new Object[]{503, error("-300", "the issuer can't be reached")};
        if (call.equals("payments.json") && method.equals("POST"))
            return new Object[]{201, createPayment(params)};
        if (call.equals("payments.json") || call.equals("payments/search.json"))
            return new Object[]{200, search(params)};
        if (call.equals("device_configuration.json"))
            return new Object[]{200, configFiles.isEmpty() ? new JSONObject()
                    : new JSONObject().put("url", baseUrl + "config.zip").put("version", configVersion)};
        if (call.equals("terminal_firmware.json"))
            return new Object[]{200, firmware == null ? new JSONObject()
                    : new JSONObject().put("version", firmwareVersion).put("url", baseUrl + "firmware.zip")};
        if (call.equals("payments/total_sums.json"))
            return new Object[]{200, totals(params)};
        if (call.equals("merchant/dep_report")) {
            depReports++;
            return new Object[]{200, new JSONObject().put("dep_report_id", depReports).put("payments", payments.size())};
        }
        String[] parts = call.replace(".json", "").split("/");
        JSONObject payment = parts.length >= 2 && parts[0].equals("payments") ? find(parts[1]) : null;
        if (payment == null)
            return new Object[]{404, error("-300", "no such payment")};
        String status = payment.getString("status");
        String certificate = param(params, "payment[cnp_transaction_certificate]");
        if (parts.length == 2 && method.equals("PUT") && certificate != null) {
            payment.put("transaction_certificate", certificate);
            keepSignature(payment, params);
            return new Object[]{200, payment};
        }
        if (parts.length == 2 && method.equals("PUT")) {
            String email = param(params, "payment[customer_email]"), phone = param(params, "payment[customer_phone]");
            if (email != null && !email.contains("@"))
                return new Object[]{422, error("-402", "invalid e-mail")};
            receipts.add((email != null ? "email:" + email : "sms:" + phone) + " " + parts[1]);
            return new Object[]{200, payment};
        }
        if (parts.length == 2)
            return new Object[]{200, payment};
        String action = parts[2];
        String from = action.equals("capture") ? "pending" : "approved";
        if (!status.equals(from))
            return new Object[]{422, error("-300", "a " + status + " payment can't be " + action + "d")};
        payment.put("status", action.equals("capture") ? "approved" : action.equals("refund") ? "refunded" : "reversed");
        payment.put(action.equals("refund") ? "last_refund" : "last_reversal", new JSONObject().put("technical_message", action + " done"));
        return new Object[]{200, payment};
    }

    private JSONObject createPayment(Map<String, List<String>> params) throws JSONException {
        String type = param(params, "payment[transaction_type]");
        BigDecimal total = BigDecimal.ZERO;
        List<String> prices = params.getOrDefault("payment[items][][gross_price]", new ArrayList<>());
        List<String> quantities = params.getOrDefault("payment[items][][quantity]", new ArrayList<>());
        for (int i = 0; i < prices.size(); i++)
            total = total.add(new BigDecimal(prices.get(i)).multiply(new BigDecimal(quantities.get(i))));
        if (param(params, "payment[tip]") != null)
            total = total.add(new BigDecimal(param(params, "payment[tip]")));
        BigDecimal amount = new BigDecimal(param(params, "payment[amount]"));
        if (!prices.isEmpty() && amount.compareTo(total) != 0)
            throw new IllegalArgumentException("amount " + amount + " is not the items' sum and tip " + total);
        if ("card_payment".equals(type) || "credit_card".equals(type))
            return cardPayment(params, amount);
        if (type == null || !(type.equals("cash_payment") || type.equals("alipay") || type.equals("null")))
            throw new IllegalArgumentException("unsupported transaction type " + type);
        if (type.equals("alipay") && param(params, "payment[ali_consumerid]") == null)
            throw new IllegalArgumentException("Alipay needs the consumer's code");
        JSONObject payment = new JSONObject()
                .put("transaction_id", String.valueOf(1000 + payments.size()))
                .put("status", "authorize".equals(param(params, "payment[authorization_method]")) ? "pending" : "approved")
                .put("transaction_type", type.equals("null") ? "card_check" : type)
                .put("total_amount", amount.movePointLeft(2).toPlainString())
                .put("currency", param(params, "payment[currency]"))
                .put("process_utc", utc(new Date()))
                .put("note", param(params, "payment[note]"));
        payments.add(payment);
        return payment;
    }

    /**
     * A card payment authorised online: the card is found by track 2 of its EMV data, or of its
     * raw data for a swiped card (the terminal's or a swiper's); a wrong PIN
     * (error 55) or an amount past its limit (51) is declined. One the terminal decided offline is
     * recorded as it decided (declined: 5). The answer's emvicc_data holds the
     * response code (8A) and, when approved, the issuer's authentication data (91) computed from
     * the card's cryptogram (9F26).
     */
    private JSONObject cardPayment(Map<String, List<String>> params, BigDecimal amount) throws JSONException {
        boolean offline = params.getOrDefault("payment[expects_tc]", new ArrayList<>()).contains("0");
        Map<String, String> emv = new HashMap<>();
        for (String data : params.getOrDefault("payment[cnp_transaction_certificate]", new ArrayList<>()))
            emv.putAll(tlv(data));
        String track2 = emv.getOrDefault("57", "");
        // a swiped card signed for comes as raw_data, else as cnp_raw_data
        String group = params.containsKey("payment[raw_data][data_value]") ? "payment[raw_data]" : "payment[cnp_raw_data]";
        String raw = param(params, group + "[data_value]");
        if (track2.isEmpty() && raw != null) {
            String text = "track2".equals(param(params, group + "[data_format]"))
                    ? swiped(raw, param(params, group + "[encryption_context_parameter]").isEmpty())
                    : SpireTerminal.decrypt(raw);
            track2 = text.substring(text.indexOf(';') + 1).replace('=', 'D');
        }
        String pan = track2.contains("D") ? track2.substring(0, track2.indexOf('D')) : track2;
        String[] card = cards.get(pan);
        if (card == null)
            throw new IllegalArgumentException("unknown card");
        String pinBlock = param(params, "payment[cnp_pin_data][data_value]");
        int error = offline ? ("1".equals(param(params, "payment[offline_decline]")) ? 5 : 0)
                : pinBlock != null && !pinBlock.equals(SpireTerminal.digest(card[0] + pan).substring(0, 16)) ? 55
                : amount.compareTo(new BigDecimal(card[1]).movePointRight(2)) > 0 ? 51 : 0;
        String code = String.format("%02d", error);
        String responseCode = String.format("%02X%02X", (int) code.charAt(0), (int) code.charAt(1));
        String emvicc = "8A02" + responseCode + (error == 0
                ? "910A" + SpireTerminal.digest(emv.get("9F26") + responseCode).substring(0, 20) : "");
        JSONObject payment = new JSONObject()
                .put("transaction_id", String.valueOf(1000 + payments.size()))
                .put("status", error == 0 ? "approved" : "rejected")
                .put("transaction_type", "card_payment")
                .put("total_amount", amount.movePointLeft(2).toPlainString())
                .put("currency", param(params, "payment[currency]"))
                .put("process_utc", utc(new Date()))
                .put("card_number", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4))
                .put("application_label", emv.containsKey("50") ? new String(EmvUtils.fromHexString(emv.get("50")), StandardCharsets.ISO_8859_1) : null)
                .put("guwid", "G" + UUID.randomUUID().toString().substring(0, 8))
                .put("authorization_code", error == 0 ? String.valueOf(100000 + payments.size()) : "")
                .put("emvicc_data", emvicc);
        if (error != 0)
            payment.put("error_code", error).put("technical_message", error == 55 ? "incorrect PIN"
                    : error == 51 ? "insufficient funds" : "declined offline by the terminal");
        keepSignature(payment, params);
        payments.add(payment);
        return payment;
    }

    /** Keeps the signature image a payment comes with (payment[signature]) and marks the payment signed. */
    private void keepSignature(JSONObject payment, Map<String, List<String>> params) throws JSONException {
        String image = param(params, "payment[signature]");
        if (image != null) {
            signatures.put(payment.getString("transaction_id"), image.getBytes(StandardCharsets.ISO_8859_1));
            payment.put("signed", true);
        }
    }

    /** @return the signature image kept with the payment, or null */
    public synchronized byte[] getSignature(String transactionId) {
        return signatures.get(transactionId);
    }

    /**
     * A swiper's raw data: its tracks in the clear, or a 10-byte header (track lengths at 5-7,
     * masked tracks at 8, encrypted ones at 9), the masked tracks, then the encrypted tracks,
     * each padded to 8 bytes; track 2 is decrypted.
     */
    private static String swiped(String raw, boolean clear) {
        byte[] data = EmvUtils.fromHexString(raw);
        if (clear)
            return new String(data, StandardCharsets.ISO_8859_1);
        int at = 10;
        for (int track = 0; track < 3; track++)
            if ((data[8] >> track & 1) == 1)
                at += data[5 + track];
        if ((data[9] & 1) == 1)
            at += (data[5] + 7) / 8 * 8;
        return SpireTerminal.decrypt(raw.substring(2 * at, 2 * (at + (data[6] + 7) / 8 * 8)));
    }


    /** @return the data objects of BER-TLV hex, by tag (upper-case hex), values as hex; {} where it is none */
    private static Map<String, String> tlv(String data) {
        Map<String, String> objects = new HashMap<>();
        try {
            byte[] bytes = EmvUtils.fromHexString(data);
            for (int i = 0; i < bytes.length; ) {
                int tagLength = (bytes[i] & 0x1F) == 0x1F ? 2 : 1;
                String tag = data.substring(2 * i, 2 * (i + tagLength)).toUpperCase(Locale.US);
                i += tagLength;
                int length = bytes[i++] & 0xFF;
                if (length == 0x81)
                    length = bytes[i++] & 0xFF;
                objects.put(tag, data.substring(2 * i, 2 * (i + length)).toUpperCase(Locale.US));
                i += length;
            }
        } catch (RuntimeException e) {
            return new HashMap<>();
        }
        return objects;
    }

    private JSONArray search(Map<String, List<String>> params) throws JSONException {
        String state = param(params, "state"), since = param(params, "since_timestamp"), until = param(params, "until_timestamp");
        int page = Integer.parseInt(param(params, "page") == null ? "1" : param(params, "page"));
        int perPage = Integer.parseInt(param(params, "per_page") == null ? "20" : param(params, "per_page"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = payments.size() - 1; i >= 0; i--) {
            JSONObject payment = payments.get(i);
            long seconds;
            try {
                seconds = format.parse(payment.getString("process_utc")).getTime() / 1000;
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            if ((state == null || state.equals(payment.getString("status")))
                    && (since == null || seconds >= Long.parseLong(since))
                    && (until == null || seconds <= Long.parseLong(until)))
                found.add(payment);
        }
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++)
            answer.put(found.get(i));
        return answer;
    }

    /** The turnover of approved payments in minor units and the count per state, per day. */
    private JSONObject totals(Map<String, List<String>> params) throws JSONException {
        String start = param(params, "start_date"), end = param(params, "end_date");
        Map<String, BigDecimal> turnover = new LinkedHashMap<>();
        Map<String, Integer> statuses = new LinkedHashMap<>();
        String currency = null;
        for (JSONObject payment : payments) {
            String day = payment.getString("process_utc").substring(0, 10);
            if (day.compareTo(start) < 0 || day.compareTo(end) > 0)
                continue;
            currency = payment.optString("currency", currency);
            statuses.merge(payment.getString("status"), 1, Integer::sum);
            if (payment.getString("status").equals("approved"))
                turnover.merge(day, new BigDecimal(payment.getString("total_amount")).movePointRight(2), BigDecimal::add);
        }
        JSONObject turnoverJson = new JSONObject();
        for (Map.Entry<String, BigDecimal> day : turnover.entrySet())
            turnoverJson.put(day.getKey(), day.getValue().toBigInteger().toString());
        return new JSONObject().put("currency", currency == null ? JSONObject.NULL : currency)
                .put("turnover", turnoverJson).put("statuses", new JSONObject(statuses));
    }

    /** user.json of a merchant in Germany with tax rates 7 and 19. */
    public static JSONObject demoUserData() {
        try {
            return new JSONObject()
                    .put("id", 42).put("email", "anna@shop.example").put("first_name", "Anna").put("last_name", "Berg")
                    .put("white_label_app", new JSONObject().put("amount_lower_limit", 1).put("amount_upper_limit", 1000000)
                            .put("service_charge_amount", "0").put("service_charge_tax", "0")
                            .put("tax_rates", new JSONArray().put("7").put("19")))
                    .put("merchant", new JSONObject().put("id", 7).put("name", "Berg Cafe").put("currency", "EUR")
                            .put("currencies", new JSONArray().put("EUR")).put("phone_number", "+49301234567")
                            .put("customer_support_phone_number", "+49301234500")
                            .put("country_code", "DE").put("locale", "de_DE").put("merchant_category_code", 5814)
                            .put("service_charge", JSONObject.NULL).put("service_charge_tax", JSONObject.NULL)
                            .put("service_charge_fixed_amount", JSONObject.NULL)
                            .put("net_taxation", false).put("rksv_initiated", false).put("rksv_ready", false)
                            .put("wait_for_receipt_ms", 5000).put("refresh_receipt_freq_ms", 3000)
                            .put("country", new JSONObject().put("iso", "DE").put("iso3", "DEU").put("name", "GERMANY")
                                    .put("printable_name", "Germany").put("tax_rates", new JSONArray().put("7").put("19"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in with the user anna / secret; the SDK's client is demo-client / demo-secret. */
    public static void main(String[] args) throws IOException {
        AcceptBackend backend = new AcceptBackend().addUser("anna", "secret").setUserData(demoUserData());
        System.out.println("Payment backend stand-in at " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8092));
    }
}
