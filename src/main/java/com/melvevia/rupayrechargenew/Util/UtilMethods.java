/*
 * Most calls go through send. send shows an optional loader and enqueues the Retrofit call. An
 * empty body or a statuscode other than 1 becomes an error dialog, and anything else reaches a
 * Success handler. Handlers write answers as JSON into Preferences under ApplicationConstant keys,
 * which the read helpers parse again later, so a read sees only what the last successful fetch
 * stored. The two balance methods differ: BalancecheckNew, NumberList, NewsApi and logout use
 * their own callbacks because they treat statuses or failures differently. Every request is built
 * on basicRequest, which needs a stored login.
 */
package com.melvevia.rupayrechargenew.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto.BrowsPlanResponse;
import com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto.FULLTT;
import com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto.Records;
import com.melvevia.rupayrechargenew.Api.Request.BasicRequest;
import com.melvevia.rupayrechargenew.Api.Request.PlanRequest;
import com.melvevia.rupayrechargenew.Api.Request.RechargeRequest;
import com.melvevia.rupayrechargenew.Api.Request.ReportRequest;
import com.melvevia.rupayrechargenew.Api.Response.AppUserListResponse;
import com.melvevia.rupayrechargenew.Api.Response.Data;
import com.melvevia.rupayrechargenew.Api.Response.NumberListResponse;
import com.melvevia.rupayrechargenew.Api.Response.NumberSeries;
import com.melvevia.rupayrechargenew.Api.Response.RechargeReportResponse;
import com.melvevia.rupayrechargenew.Fragments.dto.OperatorList;
import com.melvevia.rupayrechargenew.Login.LoginActivity;
import com.melvevia.rupayrechargenew.Login.dto.LoginResponse;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;
import com.melvevia.rupayrechargenew.usefull.Preferences;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's calls to the recharge backend, its cached answers and its dialogs. Every call sends
 * the stored login's session; answers with statuscode 1 are stored, passed to the callback or
 * posted on the EventBus.
 */
public enum UtilMethods {
    /**
     * The only constant: one shared instance with no fields; all state lives in preferences.
     */
    INSTANCE;

    /**
     * Untyped result: each caller must know what it receives, e.g. an answer object, a
     * notification count or a chosen row index.
     */
    public interface ApiCallBack {
        void onSucess(Object object);
    }

    /** Runs on a successful answer (statuscode 1 where it has one). */
    private interface Success<T> {
        void onAnswer(T body);
    }

    /**
     * Creates a service proxy from the shared client on each call.
     */
    private EndPointInterface api() {
        return ApiClient.getClient().create(EndPointInterface.class);
    }

    /** The stored login's session and this device. */
    public BasicRequest basicRequest(Context context) {
        // Parses the stored login on every call; it is meant to run only while a login is stored,
        // since Gson yields null when none is.
        LoginResponse login = new Gson().fromJson(getLoginPref(context), LoginResponse.class);
        return new BasicRequest(login.getData().getUserID(), login.getData().getLoginTypeID(),
                ApplicationConstant.INSTANCE.APP_ID, getIMEI(context), "", "1.1", getSerialNo(context),
                login.getData().getSessionID(), login.getData().getSession());
    }

    /**
     * Sends the call with the loader shown; a failed connection shows the network error, an
     * answer whose statuscode is not 1 shows its message.
     */
    private <T> void send(final Activity context, Call<T> call, final CustomLoader loader, final Success<T> success) {
        // Shows the loader only if it is not already up, so calls that share one loader do not
        // show it twice.
        if (loader != null && !loader.isShowing())
            loader.show();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Dismissed first on both the answer and the failure path, so the loader never
                // outlives the call.
                dismiss(loader);
                T body = response.body();
                // Turning any answer type into a JSON tree lets one statuscode check serve typed
                // and JsonObject answers alike; e.g. a LoginResponse with statuscode 2 becomes an
                // object whose statuscode reads "2" and is rejected.
                JsonElement answer = new Gson().toJsonTree(body);
                if (body == null) {
                    Error(context, "Server Error.Please try again later");
                } else if (answer.isJsonObject() && answer.getAsJsonObject().has("statuscode")
                        && !answer.getAsJsonObject().get("statuscode").getAsString().equals("1")) {
                    JsonElement msg = answer.getAsJsonObject().get("msg");
                    // Falls back to a generic text when the answer carries no msg.
                    Error(context, msg == null ? "Request failed" : msg.getAsString());
                } else {
                    success.onAnswer(body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                dismiss(loader);
                // Every transport failure, such as no network or a timeout, shows the same network
                // dialog.
                NetworkError(context, context.getString(R.string.err_msg_network_title), context.getString(R.string.err_msg_network));
            }
        });
    }

    private void dismiss(CustomLoader loader) {
        if (loader != null && loader.isShowing())
            loader.dismiss();
    }

    /**
     * Replaces any earlier value under that key with the answer's JSON.
     */
    private void store(Context context, String key, Object answer) {
        new Preferences(context).putString(key, new Gson().toJson(answer));
    }

    public void setDashboardStatus(Context context, boolean onDashboard) {
        // Stored as the text "true" or "false"; on reading, any other value, including none,
        // counts as false.
        new Preferences(context).putString(ApplicationConstant.INSTANCE.dashboardStatusPref, String.valueOf(onDashboard));
    }

    public boolean isOnDashboard(Context context) {
        return Boolean.parseBoolean(new Preferences(context).getString(ApplicationConstant.INSTANCE.dashboardStatusPref));
    }

    public String getLoginPref(Context context) {
        // Reads the login from its own preferences file, apart from the cache; null when nothing
        // is stored there.
        return context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE)
                .getString(ApplicationConstant.INSTANCE.LoginPref, null);
    }

    /** Whether the user confirms each recharge with a PIN. */
    public boolean getDoubleFactorPref(Context context) {
        LoginResponse login = new Gson().fromJson(getLoginPref(context), LoginResponse.class);
        // No stored login gives false instead of an error.
        return login != null && login.isDoubleFactor();
    }

    public String getIMEI(Context context) {
        // This is Settings.Secure.ANDROID_ID, not a hardware IMEI; basicRequest sends it as the
        // device ID.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getSerialNo(Context context) {
        return Build.SERIAL;
    }

    public boolean isNetworkAvialable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True means the active network is connected, not that the backend can be reached.
        return info != null && info.isConnected();
    }

    public boolean isVpnConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; with no active network the capabilities are null and
        // the result is false.
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public void NetworkError(Activity context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(title).setContentText(message).show();
    }

    public void Error(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("Error").setContentText(message).show();
    }

    public void Alert(Activity context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText("Alert").setContentText(message).show();
    }

    public void setTextViewHTML(Context context, TextView text, String html) {
        // fromHtml turns the markup into styled text, and LinkMovementMethod makes its links
        // tappable.
        text.setText(Html.fromHtml(html));
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void Balancecheck(final Activity context, CustomLoader loader) {
        // send has already filtered on statuscode, so only a statuscode 1 balance is stored; -1
        // and 2 show up here as an error dialog with their msg.
        send(context, api().GetBalance(basicRequest(context)), loader, new Success<LoginResponse>() {
            @Override
            public void onAnswer(LoginResponse body) {
                storeBalance(context, body);
            }
        });
    }

    private void storeBalance(Context context, LoginResponse balance) {
        store(context, ApplicationConstant.INSTANCE.balancePref, balance);
        // The message carries no balance: subscribers find the new value in balancePref, which is
        // why storing comes first.
        GlobalBus.getBus().post(new ActivityActivityMessage("balanceUpdate", ""));
    }

    /**
     * The balance, also telling whether the session has ended (statuscode -1: log out) or the
     * password must be changed (statuscode 2).
     */
    public void BalancecheckNew(final Activity context, final CustomLoader loader, final CustomAlertDialog alertDialog,
                                final ChangePassUtils changePassUtils) {
        // Bypasses send so that statuscodes -1 and 2 get their own handling instead of an error
        // dialog; empty bodies and failures are ignored without any message.
        api().GetBalance(basicRequest(context)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse body = response.body();
                if (body == null)
                    return;
                // Shows the logout prompt and stops, so nothing is stored for an ended session.
                if (body.getStatuscode() == -1) {
                    alertDialog.Successfullogout(body.getMsg(), context);
                    return;
                }
                // No return here: after the change-password prompt opens, the balance is still
                // stored when data is present.
                if (body.getStatuscode() == 2)
                    changePassUtils.changePassword(body.getMsg());
                if (body.getData() != null)
                    storeBalance(context, body);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
            }
        });
    }

    public void SummaryDashboard(Activity context, CustomLoader loader) {
        send(context, api().DashboardSummary(basicRequest(context)), loader, new Success<Summary>() {
            @Override
            public void onAnswer(Summary body) {
                // Posted as JSON text, so fragments parse it back; the "SummaryDashboard" sender
                // tag lets them single out this message.
                GlobalBus.getBus().post(new FragmentActivityMessage(new Gson().toJson(body), "SummaryDashboard"));
            }
        });
    }

    public void GetOpTypes(final Activity context, CustomLoader loader, final ApiCallBack callBack) {
        send(context, api().GetOpTypes(basicRequest(context)), loader, new Success<OpTypeResponse>() {
            @Override
            public void onAnswer(OpTypeResponse body) {
                // Cached before the callback runs, so CheckActiveOperator and GetOperatortypes
                // already see the new list inside it.
                store(context, ApplicationConstant.INSTANCE.opTypesPref, body);
                if (callBack != null)
                    callBack.onSucess(body);
            }
        });
    }

    public String GetOperatortypes(Context context) {
        return new Preferences(context).getString(ApplicationConstant.INSTANCE.opTypesPref);
    }

    /** Whether the user has the service (an op type of that name) and it is active. */
    public boolean CheckActiveOperator(Context context, String service) {
        // Reads the cache written by GetOpTypes; when nothing is cached, every service is reported
        // inactive.
        OpTypeResponse opTypes = new Gson().fromJson(GetOperatortypes(context), OpTypeResponse.class);
        if (opTypes == null || opTypes.getData() == null)
            return false;
        for (OpType opType : opTypes.getData().getAssignedOpTypes()) {
            // Names match without regard to case and the entry must be active; e.g. "prepaid"
            // matches an active "Prepaid" but not an inactive one.
            if (opType.getService().equalsIgnoreCase(service) && opType.isActive())
                return true;
        }
        return false;
    }

    public void MyCommission(final Activity context, CustomLoader loader) {
        send(context, api().MyCommission(basicRequest(context)), loader, new Success<JsonObject>() {
            @Override
            public void onAnswer(JsonObject body) {
                // Cached only; readers take the commission from preferences later.
                store(context, ApplicationConstant.INSTANCE.commissionPref, body);
            }
        });
    }

    public void WalletType(final Activity context, CustomLoader loader) {
        send(context, api().WalletType(basicRequest(context)), loader, new Success<JsonObject>() {
            @Override
            public void onAnswer(JsonObject body) {
                // Cached only; no callback receives the wallets.
                store(context, ApplicationConstant.INSTANCE.walletTypePref, body);
            }
        });
    }

    /** Stores the notifications; the callback gets their count. */
    public void GetNotifications(final Activity context, final ApiCallBack callBack) {
        // No loader, so the fetch runs unseen, but send still shows an error dialog for a failure
        // or a rejected answer.
        send(context, api().GetNotifications(basicRequest(context)), null, new Success<Data>() {
            @Override
            public void onAnswer(Data body) {
                store(context, ApplicationConstant.INSTANCE.prefNotificationPref, body);
                if (callBack != null)
                    callBack.onSucess(body.getNotifications() == null ? 0 : body.getNotifications().size());
            }
        });
    }

    public String getCompanyProfile(Context context) {
        return new Preferences(context).getString(ApplicationConstant.INSTANCE.companyProfilePref);
    }

    public void GetCompanyProfile(final Activity context, final ApiCallBack callBack) {
        send(context, api().GetCompanyProfile(basicRequest(context)), null, new Success<AppUserListResponse>() {
            @Override
            public void onAnswer(AppUserListResponse body) {
                store(context, ApplicationConstant.INSTANCE.companyProfilePref, body);
                if (callBack != null)
                    callBack.onSucess(body);
            }
        });
    }

    public void NumberList(Activity context, ImageView refreshIcon) {
        // Zero retries: a failed connection is not tried again.
        NumberList(context, refreshIcon, 0);
    }

    /**
     * Fetches and stores the operators, circles and number series; stops the refresh icon's
     * spin when done.
     *
     * @param retries how often a failed connection is tried again
     */
    public void NumberList(final Activity context, final ImageView refreshIcon, final int retries) {
        api().NumberList(basicRequest(context)).enqueue(new Callback<NumberListResponse>() {
            @Override
            public void onResponse(Call<NumberListResponse> call, Response<NumberListResponse> response) {
                // The spin stops on any answer, whether it succeeded or not.
                if (refreshIcon != null)
                    refreshIcon.clearAnimation();
                // Only a statuscode 1 answer replaces the cache; any other answer keeps the old
                // one and shows nothing.
                if (response.body() != null && response.body().getStatuscode() == 1)
                    store(context, ApplicationConstant.INSTANCE.numberListPref, response.body());
            }

            @Override
            public void onFailure(Call<NumberListResponse> call, Throwable t) {
                // Each retry passes one fewer, so retries 2 allows up to three requests in all;
                // the icon keeps spinning until the last one fails.
                if (retries > 0) {
                    NumberList(context, refreshIcon, retries - 1);
                } else if (refreshIcon != null) {
                    refreshIcon.clearAnimation();
                }
            }
        });
    }

    /**
     * Parsed again on each lookup from the cache that NumberList writes; null when nothing is
     * cached.
     */
    private NumberListResponse numberList(Context context) {
        return new Gson().fromJson(new Preferences(context).getString(ApplicationConstant.INSTANCE.numberListPref),
                NumberListResponse.class);
    }

    /** @return "oid,circleId" of the number series the first four digits belong to, else "" */
    public String fetchOperator(Context context, String number) {
        NumberListResponse list = numberList(context);
        // A number shorter than four digits cannot match a series and gives "".
        if (list != null && number.length() >= 4) {
            for (NumberSeries series : list.getData().getNumSeries()) {
                // The first series equal to the number's first four digits wins; e.g. "9876543210"
                // is looked up as "9876", and a match with oid 5 and circle 3 returns "5,3".
                if (series.getSeries().equals(number.substring(0, 4)))
                    return series.getOid() + "," + series.getCircleId();
            }
        }
        return "";
    }

    /** @return the short code of the operator of that name, else "" */
    public String fetchShortCode(Context context, String operatorName) {
        NumberListResponse list = numberList(context);
        if (list != null) {
            for (OperatorList operator : list.getData().getOperators()) {
                // The first name that matches without regard to case wins.
                if (operator.getName().equalsIgnoreCase(operatorName))
                    return operator.getShortCode();
            }
        }
        return "";
    }

    /** @param showError whether a failed fetch is shown; otherwise the welcome text stays */
    public void NewsApi(final Activity context, final boolean showError, final WebView news) {
        api().GetNews(basicRequest(context)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // No statuscode check here: an answer without news, or with no body, leaves the
                // WebView unchanged.
                if (response.body() != null && response.body().has("news"))
                    news.loadData("<marquee>" + response.body().get("news").getAsString() + "</marquee>", "text/html", "UTF-8");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (showError)
                    NetworkError(context, context.getString(R.string.err_msg_network_title), context.getString(R.string.err_msg_network));
            }
        });
    }

    /** Ends the session at the backend, forgets the login and the cache, and opens the login screen. */
    public void logout(Activity context) {
        // The answer and any failure are ignored, and the local logout below runs at once without
        // waiting for it.
        api().Logout(basicRequest(context)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
        // Both preference files are cleared: the login here and the cached answers next, so
        // nothing from this session remains.
        context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, Context.MODE_PRIVATE).edit().clear().apply();
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so going back from the login screen
        // cannot reach the old screens.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        context.finish();
    }

    public void LastRechargeReport(Activity context, String topRows, String status, String fromDate, String toDate,
                                   String accountNo, String transactionID, String isExport, CustomLoader loader,
                                   final ApiCallBack callBack) {
        // The filters pass through as given; unlike GetOpTypes, the callback is called without a
        // null check, so a callback must be given.
        ReportRequest request = new ReportRequest(basicRequest(context), topRows, status, fromDate, toDate, accountNo,
                transactionID, isExport);
        send(context, api().RechargeReport(request), loader, new Success<RechargeReportResponse>() {
            @Override
            public void onAnswer(RechargeReportResponse body) {
                callBack.onSucess(body);
            }
        });
    }

    /** One of the backend's reports; the callback gets the answer with its rows. */
    public void Report(Activity context, String name, CustomLoader loader, final ApiCallBack callBack) {
        // The method reference adapts ApiCallBack to Success, so the callback receives the raw
        // JsonObject.
        send(context, api().Report(name, basicRequest(context)), loader, callBack::onSucess);
    }

    /** Sends a form with the session; the callback gets the answer. */
    public void Submit(Activity context, String name, JsonObject form, CustomLoader loader, final ApiCallBack callBack) {
        // The session fields form the base and the form's keys are added afterwards, so a form key
        // that has a session field's name replaces that field.
        JsonObject request = new Gson().toJsonTree(basicRequest(context)).getAsJsonObject();
        for (String key : form.keySet())
            request.add(key, form.get(key));
        send(context, api().Submit(name, request), loader, callBack::onSucess);
    }

    /** Lets the user pick one of the operator's offers for the number; posts "rOffer_Amount". */
    public void ROffer(final Activity context, String operatorId, String number, CustomLoader loader) {
        send(context, api().ROffer(new PlanRequest(basicRequest(context), operatorId, "", number)), loader,
                new Success<JsonObject>() {
                    @Override
                    public void onAnswer(JsonObject body) {
                        // Missing or empty offers end in an error dialog instead of an empty list
                        // to choose from.
                        JsonArray offers = body.getAsJsonArray("offers");
                        if (offers == null || offers.size() == 0) {
                            Error(context, "No offer found for this number");
                            return;
                        }
                        final String[] values = new String[offers.size()];
                        String[] labels = new String[offers.size()];
                        for (int i = 0; i < offers.size(); i++) {
                            JsonObject offer = offers.get(i).getAsJsonObject();
                            // values and labels share each index, so the tapped row selects its
                            // value; e.g. rs 199 with desc "1GB/day" gives "199_1GB/day".
                            values[i] = offer.get("rs").getAsString() + "_" + offer.get("desc").getAsString();
                            labels[i] = context.getString(R.string.rupiya) + " " + offer.get("rs").getAsString() + "\n"
                                    + offer.get("desc").getAsString();
                        }
                        choose(context, "R-Offer", labels, new ApiCallBack() {
                            @Override
                            public void onSucess(Object index) {
                                // index is the tapped row, boxed as an Integer by choose.
                                GlobalBus.getBus().post(new ActivityActivityMessage("rOffer_Amount", values[(int) index]));
                            }
                        });
                    }
                });
    }

    /** Lets the user pick one of the operator's plans for the circle; posts "planSelected" and "planSelectedDetail". */
    public void ViewPlan(final Activity context, String operatorId, String circleId, CustomLoader loader) {
        send(context, api().BrowsePlan(new PlanRequest(basicRequest(context), operatorId, circleId, "")), loader,
                new Success<BrowsPlanResponse>() {
                    @Override
                    public void onAnswer(BrowsPlanResponse body) {
                        final List<FULLTT> plans = new ArrayList<>();
                        List<String> labels = new ArrayList<>();
                        // A missing data or records section leaves the plans empty and leads to
                        // the error below.
                        Records records = body.getData() == null ? null : body.getData().getRecords();
                        if (records != null) {
                            // Categories are appended in this fixed order, with plans and labels
                            // growing together, so a row in the dialog maps to the same plan.
                            addPlans("Full Talktime", records.getFULLTT(), plans, labels, context);
                            addPlans("3G/4G", records.get3G4G(), plans, labels, context);
                            addPlans("Rate Cutter", records.getRATECUTTER(), plans, labels, context);
                            addPlans("2G", records.get2G(), plans, labels, context);
                            addPlans("SMS", records.getSMS(), plans, labels, context);
                            addPlans("Roaming", records.getRomaing(), plans, labels, context);
                            addPlans("Combo", records.getCOMBO(), plans, labels, context);
                        }
                        if (plans.isEmpty()) {
                            Error(context, "No plan found for this operator and circle");
                            return;
                        }
                        choose(context, "Browse Plans", labels.toArray(new String[0]), new ApiCallBack() {
                            @Override
                            public void onSucess(Object index) {
                                FULLTT plan = plans.get((int) index);
                                // The amount and the description go out as two messages, each
                                // under its own tag.
                                GlobalBus.getBus().post(new ActivityActivityMessage("planSelected", plan.getRs()));
                                GlobalBus.getBus().post(new ActivityActivityMessage("planSelectedDetail", plan.getDesc()));
                            }
                        });
                    }
                });
    }

    private void addPlans(String category, List<FULLTT> from, List<FULLTT> plans, List<String> labels, Context context) {
        // A category missing from the answer is skipped.
        if (from == null)
            return;
        for (FULLTT plan : from) {
            plans.add(plan);
            // Each label puts the category, the rupiya string, the amount and the validity in
            // parentheses on one line, then the description on the next.
            labels.add(category + ": " + context.getString(R.string.rupiya) + " " + plan.getRs() + " (" + plan.getValidity()
                    + ")\n" + plan.getDesc());
        }
    }

    /** A list dialog; the callback gets the chosen index. */
    private void choose(Activity context, String title, String[] labels, final ApiCallBack callBack) {
        // which is the tapped row's index; picking a row also closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setItems(labels, (dialog, which) -> callBack.onSucess(which)).show();
    }

    /**
     * A recharge or bill payment. On success the balance is stored and posted ("balanceUpdate"),
     * the screen is reset ("refreshvalue") and the backend's message is shown.
     */
    public void Recharge(final Activity context, int operatorId, String number, String amount, String optional1,
                         String optional2, String optional3, String optional4, String customerNo, String outletID,
                         String latLong, String securityKey, CustomLoader loader) {
        RechargeRequest request = new RechargeRequest(basicRequest(context), String.valueOf(operatorId), number, amount,
                optional1, optional2, optional3, optional4, customerNo, outletID, latLong, securityKey);
        send(context, api().Recharge(request), loader, new Success<JsonObject>() {
            @Override
            public void onAnswer(JsonObject body) {
                // The answer is read as a LoginResponse, so its balance is stored and
                // "balanceUpdate" is posted just as after a balance check.
                storeBalance(context, new Gson().fromJson(body, LoginResponse.class));
                // Posted after the balance has been stored.
                GlobalBus.getBus().post(new ActivityActivityMessage("refreshvalue", "refreshvalue"));
                // msg is read directly; only answers that send let through reach this point.
                new CustomAlertDialog(context, true).Successful(body.get("msg").getAsString());
            }
        });
    }
}
