/*
 * Serves an in-memory recharge service through JsonServer under /api/, with the public setters and
 * answer synchronized on the instance. answer counts each call, passes Login, and for any other
 * call needs userID, sessionID and session to match the user's current login, else status -1.
 * Recharge checks operator, active service, account length (0 allows any), amount range, the PIN
 * when double factor is on, and balance. It then books the debit and any commission through book,
 * which moves the balance and appends a ledger entry. Reports and the dashboard summary are
 * rebuilt from ledger, recharges and fund requests. One counter, nextTransaction, feeds session,
 * transaction and fund request ids and generated passwords.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the recharge backend: a small HTTP server on this machine that keeps users (role,
 * outlet, balance, services, session), operators, circles and number series, plans and offers,
 * notifications, recharges, the ledger and fund requests, and answers every call of the app's
 * EndPointInterface (POST, JSON) from that state. Start it with main [port] and point the app at
 * it with the system property recharge.baseUrl=http://127.0.0.1:PORT/api/.
 */
public class RechargeBackend extends JsonServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
    /** The services of the option grid by code, and the report entries. */
    private static final String[][] SERVICES = {{"1", "Prepaid"}, {"2", "Postpaid"}, {"3", "DTH"}, {"4", "Landline"},
            {"5", "Electricity"}, {"6", "Gas"}, {"14", "Money Transfer"}, {"16", "Broadband"}, {"17", "Water"}, {"18", "AEPS"}};
    private static final String[][] REPORTS = {{"100", "Fund Request"}, {"101", "Recharge History"}, {"102", "Ledger"},
            {"103", "Fund Requests"}, {"104", "Disputes"}, {"105", "Money Transfers"}, {"107", "Funds Received"},
            {"108", "Day Book"}, {"113", "Commission Slab"}};
    private static final String[][] DISTRIBUTOR_REPORTS = {{"109", "Pending Fund Orders"}, {"111", "Create User"},
            {"112", "Users"}};
    /** The recharge and bill services a new retailer gets (AEPS needs BC details besides). */
    private static final int[] RETAILER_SERVICES = {1, 2, 3, 4, 5, 6, 16, 17};

    public static class User {
        public String userID, password, name, outletName, roleID, roleName, pin, parentID;
        public BigDecimal balance = BigDecimal.ZERO;
        public boolean doubleFactor, roffer = true, mustChangePassword;
        /** The user's AEPS business correspondent: mobileno, secretkey, saltkey, emailId, userId, BCID, CPID. */
        public JsonObject bcDetail;
        /** Codes of the services the user has, and whether each is active. */
        public final Map<Integer, Boolean> services = new LinkedHashMap<>();
        final List<String> notifications = new ArrayList<>();
        public String sessionID, session;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    /** How often each call was made. */
    public final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private final List<JsonObject> operators = new ArrayList<>(), circles = new ArrayList<>(), series = new ArrayList<>(),
            plans = new ArrayList<>(), offers = new ArrayList<>(), senders = new ArrayList<>(), banners = new ArrayList<>();
    private final List<JsonObject> recharges = new ArrayList<>(), ledger = new ArrayList<>(), fundRequests = new ArrayList<>();
    private final JsonObject companyProfile = new JsonObject();
    private String news = "";
    private int nextTransaction = 1000;

    public synchronized User addUser(String userID, String password, String name, String outletName, String roleID,
                                     String roleName, String balance) {
        User user = new User();
        user.userID = userID;
        user.password = password;
        user.name = name;
        user.outletName = outletName;
        user.roleID = roleID;
        user.roleName = roleName;
        user.balance = new BigDecimal(balance);
        users.put(userID, user);
        return user;
    }

    public synchronized User getUser(String userID) {
        return users.get(userID);
    }

    /** @param commission percent of each recharge credited back to the user */
    public synchronized void addOperator(String oid, String name, String shortCode, String opType, String min, String max,
                                         String length, String commission) {
        JsonObject o = object("oid", oid, "name", name, "shortCode", shortCode, "opType", opType, "startWith", "",
                "min", min, "max", max, "length", length, "accountName", "Number", "accountRemak", "", "image", shortCode + ".png");
        o.addProperty("commission", commission);
        operators.add(o);
    }

    public synchronized void addCircle(String id, String circle) {
        circles.add(object("id", id, "circle", circle));
    }

    /** @param series the first four digits of the numbers that belong to the operator and circle */
    public synchronized void addNumberSeries(String series, String oid, String circleId) {
        this.series.add(object("series", series, "oid", oid, "circleId", circleId));
    }

    /** @param category one of FULLTT, 3G/4G, RATE CUTTER, 2G, SMS, Romaing, COMBO */
    public synchronized void addPlan(String oid, String circleId, String category, String rs, String desc, String validity) {
        plans.add(object("oid", oid, "circleId", circleId, "category", category, "rs", rs, "desc", desc, "validity", validity));
    }

    /** @param prefix the numbers the offer is for: those starting with it */
    public synchronized void addOffer(String oid, String prefix, String rs, String desc) {
        offers.add(object("oid", oid, "prefix", prefix, "rs", rs, "desc", desc));
    }

    public synchronized void addSender(String senderNo, String senderName, String monthlyLimit) {
        senders.add(object("senderNo", senderNo, "senderName", senderName, "remainingLimit", monthlyLimit));
    }

    public synchronized void addBanner(String resourceUrl) {
        banners.add(object("resourceUrl", resourceUrl));
    }

    public synchronized void notify(String userID, String text) {
        users.get(userID).notifications.add(text);
    }

    public synchronized void setNews(String news) {
        this.news = news;
    }

    /** @param key a CompanyProfile field: emailId, mobileNo, address, website... */
    public synchronized void setCompanyProfile(String key, String value) {
        companyProfile.addProperty(key, value);
    }

    public synchronized List<JsonObject> getRecharges() {
        return new ArrayList<>(recharges);
    }

    private static JsonObject object(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    public RechargeBackend() {
        super("/api/");
    }

    private static JsonObject ok(String msg, String key, JsonElement value) {
        JsonObject answer = status(1, msg);
        answer.add(key, value);
        return answer;
    }

    private static JsonObject status(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", code);
        o.addProperty("msg", msg);
        return o;
    }


    @Override
    synchronized JsonElement answer(String call, JsonObject request) {
        calls.merge(call, 1, Integer::sum);
        if (call.equals("Login"))
            return login(request);
        User user = users.get(text(request, "userID"));
        if (user == null || user.session == null || !user.sessionID.equals(text(request, "sessionID"))
                || !user.session.equals(text(request, "session")))
            return status(-1, "Session expired. Please login again.");
        switch (call) {
            case "Logout":
                user.session = null;
                return status(1, "Logged out");
            case "GetBalance":
                if (user.mustChangePassword)
                    return withBalance(status(2, "Please change your password"), user);
                return withBalance(status(1, "Balance"), user);
            case "ChangePassword":
                if (!user.password.equals(text(request, "oldPassword")) || text(request, "newPassword").length() < 6)
                    return status(0, "Old password is wrong or the new one is shorter than 6 characters");
                user.password = text(request, "newPassword");
                user.mustChangePassword = false;
                return status(1, "Password changed");
            case "DashboardSummary":
                return summary(user);
            case "GetOpTypes":
                return opTypes(user);
            case "MyCommission":
                return ok("Commission", "commission", report("Commission", user));
            case "WalletType": {
                JsonArray wallets = new JsonArray();
                wallets.add(object("name", "Prepaid Wallet", "balance", user.balance.toPlainString()));
                return ok("Wallets", "wallets", wallets);
            }
            case "GetNotifications": {
                JsonObject answer = new JsonObject();
                answer.add("notifications", new Gson().toJsonTree(user.notifications));
                return answer;
            }
            case "GetCompanyProfile":
                return ok("Company profile", "companyProfile", companyProfile);
            case "NumberList": {
                JsonObject answer = status(1, "Number list"), data = new JsonObject();
                data.add("cirlces", new Gson().toJsonTree(circles));
                data.add("operators", new Gson().toJsonTree(operators));
                data.add("numSeries", new Gson().toJsonTree(series));
                answer.add("data", data);
                return answer;
            }
            case "GetBCDetail": {
                if (!Boolean.TRUE.equals(user.services.get(18)) || user.bcDetail == null)
                    return status(0, "AEPS is not active for you");
                JsonArray table = new JsonArray();
                table.add(user.bcDetail);
                return ok("BC details", "table", table);
            }
            case "GetAppBanner":
                return ok("Banners", "banners", new Gson().toJsonTree(banners));
            case "GetNews":
                return ok("News", "news", new JsonPrimitive(news));
            case "RechargeReport":
                return rechargeReport(user, request);
            case "ROffer":
                return rOffer(request);
            case "BrowsePlan":
                return browsePlan(request);
            case "Recharge":
                return recharge(user, request);
            case "FundRequest":
                return fundRequest(user, request);
            case "CreateUser":
                return createUser(user, request);
            case "DMRSenderLogin":
                for (JsonObject sender : senders) {
                    if (text(sender, "senderNo").equals(text(request, "senderNo"))) {
                        JsonObject answer = status(1, "Sender found");
                        answer.addProperty("senderName", text(sender, "senderName"));
                        answer.addProperty("remainingLimit", text(sender, "remainingLimit"));
                        return answer;
                    }
                }
                return status(0, "Sender not registered");
            default:
                if (call.startsWith("Report/")) {
                    JsonArray rows = report(call.substring("Report/".length()), user);
                    if (rows == null)
                        return null;
                    return ok("Report", "rows", rows);
                }
                return null;
        }
    }

    private JsonObject login(JsonObject request) {
        User user = users.get(text(request, "userID"));
        if (user == null || !user.password.equals(text(request, "password")))
            return status(0, "Invalid User Id or Password");
        user.sessionID = String.valueOf(users.size() * 1000 + nextTransaction++);
        user.session = UUID.randomUUID().toString();
        JsonObject answer = status(1, "Login successful"), data = new JsonObject();
        answer.addProperty("isRoffer", user.roffer);
        answer.addProperty("isDoubleFactor", user.doubleFactor);
        data.addProperty("userID", user.userID);
        data.addProperty("loginTypeID", "1");
        data.addProperty("sessionID", user.sessionID);
        data.addProperty("session", user.session);
        data.addProperty("name", user.name);
        data.addProperty("outletName", user.outletName);
        data.addProperty("roleID", user.roleID);
        data.addProperty("roleName", user.roleName);
        data.addProperty("balance", user.balance.toPlainString());
        answer.add("data", data);
        return answer;
    }

    private static JsonObject withBalance(JsonObject answer, User user) {
        JsonObject data = new JsonObject();
        data.addProperty("balance", user.balance.toPlainString());
        answer.add("data", data);
        return answer;
    }

    private JsonObject opTypes(User user) {
        JsonArray assigned = new JsonArray(), reports = new JsonArray(), disReports = new JsonArray();
        for (String[] service : SERVICES) {
            Boolean active = user.services.get(Integer.parseInt(service[0]));
            if (active != null)
                assigned.add(opType(service, active));
        }
        for (String[] report : REPORTS) {
            reports.add(opType(report, true));
            disReports.add(opType(report, true));
        }
        for (String[] report : DISTRIBUTOR_REPORTS) {
            disReports.add(opType(report, true));
            // Home shows showableOtherReportSerive to every role but retailers (2, 3): a distributor's services go there too
            if (!user.roleID.equals("2") && !user.roleID.equals("3"))
                reports.add(opType(report, true));
        }
        JsonObject answer = status(1, "Operator types"), data = new JsonObject();
        data.add("assignedOpTypes", assigned);
        data.add("showableOtherReportSerive", reports);
        data.add("showableDisReportSerive", disReports);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject opType(String[] service, boolean active) {
        JsonObject o = new JsonObject();
        o.addProperty("serviceID", Integer.parseInt(service[0]));
        o.addProperty("service", service[1]);
        o.addProperty("isActive", active);
        return o;
    }

    private List<JsonObject> today(User user, List<JsonObject> entries) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : entries) {
            if (text(entry, "userID").equals(user.userID) && text(entry, "entryDate").equals(DAY.format(LocalDate.now())))
                found.add(entry);
        }
        return found;
    }

    private JsonObject summary(User user) {
        BigDecimal success = BigDecimal.ZERO, failed = BigDecimal.ZERO, commission = BigDecimal.ZERO, purchase = BigDecimal.ZERO;
        for (JsonObject recharge : today(user, recharges)) {
            if (text(recharge, "status").equals("SUCCESS"))
                success = success.add(recharge.get("amount").getAsBigDecimal());
            else
                failed = failed.add(recharge.get("amount").getAsBigDecimal());
        }
        for (JsonObject entry : today(user, ledger)) {
            if (text(entry, "description").startsWith("Commission"))
                commission = commission.add(entry.get("credit").getAsBigDecimal());
            else if (text(entry, "description").startsWith("Fund"))
                purchase = purchase.add(entry.get("credit").getAsBigDecimal());
        }
        JsonObject figures = new JsonObject(), answer = new JsonObject();
        figures.addProperty("opening", user.balance.add(success).subtract(commission).subtract(purchase).toPlainString());
        figures.addProperty("purchase", purchase.toPlainString());
        figures.addProperty("commission", commission.toPlainString());
        figures.addProperty("todaySuccess", success.toPlainString());
        figures.addProperty("todayFailed", failed.toPlainString());
        figures.addProperty("expected", user.balance.toPlainString());
        answer.add("accountSummary", figures);
        return answer;
    }

    private JsonObject rechargeReport(User user, JsonObject request) {
        LocalDate from = LocalDate.parse(text(request, "fromDate"), DAY), to = LocalDate.parse(text(request, "toDate"), DAY);
        JsonArray rows = new JsonArray();
        for (int i = recharges.size() - 1; i >= 0; i--) {
            JsonObject recharge = recharges.get(i);
            LocalDate day = LocalDate.parse(text(recharge, "entryDate"), DAY);
            if (text(recharge, "userID").equals(user.userID) && !day.isBefore(from) && !day.isAfter(to)
                    && (text(request, "accountNo").isEmpty() || text(request, "accountNo").equals(text(recharge, "account")))
                    && (text(request, "transactionID").isEmpty() || text(request, "transactionID").equals(text(recharge, "transactionID"))))
                rows.add(recharge);
        }
        int top = Integer.parseInt(text(request, "topRows").isEmpty() ? "0" : text(request, "topRows"));
        while (top > 0 && rows.size() > top)
            rows.remove(rows.size() - 1);
        return ok("Recharge report", "rechargeReport", rows);
    }

    private JsonObject rOffer(JsonObject request) {
        JsonArray found = new JsonArray();
        for (JsonObject offer : offers) {
            if (text(offer, "oid").equals(text(request, "oid")) && text(request, "accountNo").startsWith(text(offer, "prefix")))
                found.add(object("rs", text(offer, "rs"), "desc", text(offer, "desc")));
        }
        return ok("Offers", "offers", found);
    }

    private JsonObject browsePlan(JsonObject request) {
        JsonObject records = new JsonObject();
        for (JsonObject plan : plans) {
            if (text(plan, "oid").equals(text(request, "oid")) && text(plan, "circleId").equals(text(request, "circleID"))) {
                if (!records.has(text(plan, "category")))
                    records.add(text(plan, "category"), new JsonArray());
                records.getAsJsonArray(text(plan, "category"))
                        .add(object("rs", text(plan, "rs"), "desc", text(plan, "desc"), "validity", text(plan, "validity")));
            }
        }
        JsonObject answer = new JsonObject(), data = new JsonObject();
        answer.addProperty("statuscode", "1");
        answer.addProperty("msg", "Plans");
        data.addProperty("operator", text(request, "oid"));
        data.addProperty("circle", text(request, "circleID"));
        data.add("records", records);
        answer.add("data", data);
        return answer;
    }

    private JsonObject operator(String oid) {
        for (JsonObject operator : operators) {
            if (text(operator, "oid").equals(oid))
                return operator;
        }
        return null;
    }

    private void book(User user, String description, BigDecimal debit, BigDecimal credit) {
        user.balance = user.balance.subtract(debit).add(credit);
        JsonObject entry = object("userID", user.userID, "entryDate", DAY.format(LocalDate.now()), "description", description);
        entry.addProperty("debit", debit.toPlainString());
        entry.addProperty("credit", credit.toPlainString());
        entry.addProperty("balance", user.balance.toPlainString());
        ledger.add(entry);
    }

    private JsonObject recharge(User user, JsonObject request) {
        JsonObject operator = operator(text(request, "oid"));
        if (operator == null)
            return status(0, "Invalid operator");
        Boolean active = user.services.get(Integer.parseInt(text(operator, "opType")));
        if (active == null || !active)
            return status(0, "Service not active for you");
        String account = text(request, "accountNo");
        if (account.isEmpty() || (!text(operator, "length").equals("0")
                && account.length() != Integer.parseInt(text(operator, "length"))))
            return status(0, "Invalid " + text(operator, "accountName"));
        BigDecimal amount = amount(request);
        if (amount == null)
            return status(0, "Invalid amount");
        if (amount.compareTo(new BigDecimal(text(operator, "min"))) < 0 || amount.compareTo(new BigDecimal(text(operator, "max"))) > 0)
            return status(0, "Amount must be between " + text(operator, "min") + " and " + text(operator, "max"));
        if (user.doubleFactor && !text(request, "securityKey").equals(user.pin))
            return status(0, "Invalid PIN");
        if (amount.compareTo(user.balance) > 0)
            return status(0, "Insufficient balance");
        String transactionID = "TID" + nextTransaction++;
        book(user, "Recharge " + text(operator, "name") + " " + account + " " + transactionID, amount, BigDecimal.ZERO);
        BigDecimal commission = amount.multiply(new BigDecimal(text(operator, "commission"))).movePointLeft(2)
                .setScale(2, BigDecimal.ROUND_HALF_UP);
        if (commission.signum() > 0)
            book(user, "Commission " + transactionID, BigDecimal.ZERO, commission);
        JsonObject recharge = object("transactionID", transactionID, "userID", user.userID, "oid", text(operator, "oid"),
                "operator", text(operator, "name"), "account", account, "status", "SUCCESS", "entryDate",
                DAY.format(LocalDate.now()), "latLong", text(request, "latLong"));
        recharge.addProperty("amount", amount.toPlainString());
        recharges.add(recharge);
        return withBalance(status(1, "Recharge successful. Transaction id " + transactionID), user);
    }

    /** @return the request's amount, or null where it is no number */
    private static BigDecimal amount(JsonObject request) {
        try {
            return new BigDecimal(text(request, "amount"));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject fundRequest(User user, JsonObject request) {
        BigDecimal amount = amount(request);
        if (amount == null || amount.signum() <= 0 || text(request, "bank").isEmpty())
            return status(0, "Invalid amount or bank");
        JsonObject fund = object("requestID", "FR" + nextTransaction++, "userID", user.userID, "parentID",
                user.parentID == null ? "" : user.parentID, "bank", text(request, "bank"), "reference", text(request, "reference"),
                "status", "PENDING", "entryDate", DAY.format(LocalDate.now()));
        fund.addProperty("amount", amount.toPlainString());
        fundRequests.add(fund);
        return status(1, "Fund request " + text(fund, "requestID") + " sent");
    }

    private JsonObject createUser(User parent, JsonObject request) {
        String mobile = text(request, "mobileNo");
        if (text(request, "name").isEmpty() || mobile.length() != 10)
            return status(0, "Name and a 10 digit mobile number are needed");
        if (users.containsKey(mobile))
            return status(0, "A user with this mobile number exists");
        String password = String.valueOf(100000 + (nextTransaction++ * 7919) % 900000);
        User user = addUser(mobile, password, text(request, "name"), text(request, "outletName"), "3", "Retailer", "0");
        user.parentID = parent.userID;
        for (int code : RETAILER_SERVICES)
            user.services.put(code, true);
        return status(1, "User " + mobile + " created, password " + password);
    }

    /** The rows of a report, or null for an unknown one. */
    private JsonArray report(String name, User user) {
        JsonArray rows = new JsonArray();
        switch (name) {
            case "Ledger":
                for (JsonObject entry : ledger) {
                    if (text(entry, "userID").equals(user.userID))
                        rows.add(object("Date", text(entry, "entryDate"), "Description", text(entry, "description"),
                                "Debit", text(entry, "debit"), "Credit", text(entry, "credit"), "Balance", text(entry, "balance")));
                }
                return rows;
            case "FundRequests":
            case "FundOrderPending":
                for (JsonObject fund : fundRequests) {
                    boolean mine = name.equals("FundRequests") ? text(fund, "userID").equals(user.userID)
                            : text(fund, "parentID").equals(user.userID) && text(fund, "status").equals("PENDING");
                    if (mine)
                        rows.add(object("Request", text(fund, "requestID"), "User", text(fund, "userID"), "Amount",
                                text(fund, "amount"), "Bank", text(fund, "bank"), "Status", text(fund, "status"),
                                "Date", text(fund, "entryDate")));
                }
                return rows;
            case "FundReceived":
                for (JsonObject entry : ledger) {
                    if (text(entry, "userID").equals(user.userID) && text(entry, "description").startsWith("Fund"))
                        rows.add(object("Date", text(entry, "entryDate"), "Amount", text(entry, "credit"),
                                "Description", text(entry, "description")));
                }
                return rows;
            case "Disputes":
            case "DMR":
                // no dispute or money transfer is kept: both are empty
                return rows;
            case "DayBook": {
                Map<String, BigDecimal[]> perOperator = new LinkedHashMap<>();
                for (JsonObject recharge : today(user, recharges)) {
                    BigDecimal[] sums = perOperator.computeIfAbsent(text(recharge, "operator"),
                            k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                    sums[0] = sums[0].add(BigDecimal.ONE);
                    sums[1] = sums[1].add(recharge.get("amount").getAsBigDecimal());
                }
                for (Map.Entry<String, BigDecimal[]> sums : perOperator.entrySet())
                    rows.add(object("Operator", sums.getKey(), "Recharges", sums.getValue()[0].toPlainString(),
                            "Amount", sums.getValue()[1].toPlainString()));
                return rows;
            }
            case "Users":
                for (User child : users.values()) {
                    if (user.userID.equals(child.parentID))
                        rows.add(object("User", child.userID, "Name", child.name, "Outlet", child.outletName,
                                "Balance", child.balance.toPlainString()));
                }
                return rows;
            case "Commission":
                for (JsonObject operator : operators)
                    rows.add(object("Operator", text(operator, "name"), "Commission %", text(operator, "commission")));
                return rows;
            default:
                return null;
        }
    }

    /**
     * Runs the stand-in with a retailer (user 9000000001, password secret, balance 1000, AEPS as
     * agent AG1 of the AEPS stand-in's demo), the retailer's distributor (user 9000000002, password
     * secret, balance 5000) and a few operators, circles, series, plans and offers.
     */
    public static void main(String[] args) throws IOException {
        RechargeBackend backend = demo();
        System.out.println("Recharge backend stand-in at " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8091));
    }

    /** The demo state that main serves. */
    public static RechargeBackend demo() {
        RechargeBackend backend = new RechargeBackend();
        User user = backend.addUser("9000000001", "secret", "Asha Verma", "Asha Mobile Point", "3", "Retailer", "1000");
        for (int code : RETAILER_SERVICES)
            user.services.put(code, true);
        user.services.put(18, true);
        user.bcDetail = object("mobileno", "9000000001", "secretkey", "secret", "saltkey", "salt", "emailId",
                "asha@rupayrecharge.example", "userId", "AG1", "BCID", "BC1", "CPID", "");
        user.parentID = backend.addUser("9000000002", "secret", "Dev Sharma", "Dev Distributors", "4", "Distributor", "5000").userID;
        backend.addOperator("1", "Airtel", "AT", "1", "10", "5000", "10", "2");
        backend.addOperator("2", "Jio", "JO", "1", "10", "5000", "10", "1.5");
        backend.addOperator("11", "Airtel Postpaid", "ATP", "2", "50", "25000", "10", "0.5");
        backend.addOperator("21", "Tata Play", "TP", "3", "100", "10000", "10", "3");
        backend.addOperator("41", "State Electricity Board", "SEB", "5", "100", "50000", "0", "0.2");
        backend.addCircle("5", "Delhi NCR");
        backend.addCircle("10", "Mumbai");
        backend.addNumberSeries("9810", "1", "5");
        backend.addNumberSeries("7021", "2", "10");
        backend.addPlan("1", "5", "FULLTT", "299", "1.5GB/day, unlimited calls", "28 days");
        backend.addPlan("1", "5", "3G/4G", "98", "5GB data", "Existing plan");
        backend.addOffer("1", "9810", "179", "2GB, unlimited calls, 28 days (special)");
        backend.addSender("9000000009", "Ravi Kumar", "25000");
        backend.addBanner("http://127.0.0.1/banner1.png");
        backend.notify("9000000001", "Welcome to Rupay Recharge");
        backend.setNews("Electricity bills now pay with 0.2% commission");
        backend.setCompanyProfile("emailId", "care@rupayrecharge.example");
        backend.setCompanyProfile("customerCareMobileNos", "9000000100");
        backend.setCompanyProfile("address", "<b>Rupay Recharge</b>, 1 MG Road, New Delhi");
        backend.setCompanyProfile("website", "rupayrecharge.example");
        return backend;
    }
}
