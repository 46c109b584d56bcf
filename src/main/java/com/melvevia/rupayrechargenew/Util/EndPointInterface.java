package com.melvevia.rupayrechargenew.Util;

import com.google.gson.JsonObject;
import com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto.BrowsPlanResponse;
import com.melvevia.rupayrechargenew.Api.Request.BasicRequest;
import com.melvevia.rupayrechargenew.Api.Request.LoginRequest;
import com.melvevia.rupayrechargenew.Api.Request.PasswordRequest;
import com.melvevia.rupayrechargenew.Api.Request.PlanRequest;
import com.melvevia.rupayrechargenew.Api.Request.RechargeRequest;
import com.melvevia.rupayrechargenew.Api.Request.ReportRequest;
import com.melvevia.rupayrechargenew.Api.Response.AppUserListResponse;
import com.melvevia.rupayrechargenew.Api.Response.Data;
import com.melvevia.rupayrechargenew.Api.Response.NumberListResponse;
import com.melvevia.rupayrechargenew.Api.Response.RechargeReportResponse;
import com.melvevia.rupayrechargenew.Login.dto.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The recharge backend. Every answer carries statuscode (1 success) and msg.
 */
public interface EndPointInterface {

    @POST("Login")
    Call<LoginResponse> Login(@Body LoginRequest request);

    @POST("Logout")
    Call<JsonObject> Logout(@Body BasicRequest request);

    @POST("ChangePassword")
    Call<JsonObject> ChangePassword(@Body PasswordRequest request);

    /**
     * Answers data.balance, in the shape of the login; statuscode -1 when the session has ended
     * and 2 when the password must be changed.
     */
    @POST("GetBalance")
    Call<LoginResponse> GetBalance(@Body BasicRequest request);

    @POST("DashboardSummary")
    Call<Summary> DashboardSummary(@Body BasicRequest request);

    @POST("GetOpTypes")
    Call<OpTypeResponse> GetOpTypes(@Body BasicRequest request);

    /** Answers commission: the user's slab, a rate per operator. */
    @POST("MyCommission")
    Call<JsonObject> MyCommission(@Body BasicRequest request);

    /** Answers wallets: the user's wallets with their balances. */
    @POST("WalletType")
    Call<JsonObject> WalletType(@Body BasicRequest request);

    @POST("GetNotifications")
    Call<Data> GetNotifications(@Body BasicRequest request);

    @POST("GetCompanyProfile")
    Call<AppUserListResponse> GetCompanyProfile(@Body BasicRequest request);

    @POST("NumberList")
    Call<NumberListResponse> NumberList(@Body BasicRequest request);

    /** Answers table: the user's AEPS business correspondent details (BCDetail). */
    @POST("GetBCDetail")
    Call<BCDetailResponse> GetBCDetail(@Body BasicRequest request);

    @POST("GetAppBanner")
    Call<AppUserListResponse> GetAppBanner(@Body BasicRequest request);

    /** Answers news, an HTML text. */
    @POST("GetNews")
    Call<JsonObject> GetNews(@Body BasicRequest request);

    /** Answers rows: the report's lines, each an object of named values. */
    @POST("Report/{name}")
    Call<JsonObject> Report(@Path("name") String name, @Body BasicRequest request);

    /**
     * A form's request (FundRequest, CreateUser, DMRSenderLogin): the session and the form's
     * named values.
     */
    @POST("{name}")
    Call<JsonObject> Submit(@Path("name") String name, @Body JsonObject request);

    @POST("RechargeReport")
    Call<RechargeReportResponse> RechargeReport(@Body ReportRequest request);

    /** Answers offers: a list of {rs, desc}. */
    @POST("ROffer")
    Call<JsonObject> ROffer(@Body PlanRequest request);

    @POST("BrowsePlan")
    Call<BrowsPlanResponse> BrowsePlan(@Body PlanRequest request);

    /** Answers the new balance on success. */
    @POST("Recharge")
    Call<JsonObject> Recharge(@Body RechargeRequest request);
}
