/*
 * Carries the nine session and device strings that Gson writes into a request body. Subclasses
 * such as PlanRequest and RechargeRequest pass an existing BasicRequest to the protected copy
 * constructor, so their JSON holds these keys alongside their own.
 */
package com.melvevia.rupayrechargenew.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's session and device, sent with every call after the login.
 */
public class BasicRequest {

    @SerializedName("userID")
    @Expose
    private String userID;
    @SerializedName("loginTypeID")
    @Expose
    private String loginTypeID;
    @SerializedName("appid")
    @Expose
    private String appid;
    @SerializedName("imei")
    @Expose
    private String imei;
    @SerializedName("regKey")
    @Expose
    private String regKey;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("serialNo")
    @Expose
    private String serialNo;
    /**
     * Both sessionID and session are sent, under two distinct keys.
     */
    @SerializedName("sessionID")
    @Expose
    private String sessionID;
    @SerializedName("session")
    @Expose
    private String session;

    public BasicRequest(String userID, String loginTypeID, String appid, String imei, String regKey, String version,
                        String serialNo, String sessionID, String session) {
        this.userID = userID;
        this.loginTypeID = loginTypeID;
        this.appid = appid;
        this.imei = imei;
        this.regKey = regKey;
        this.version = version;
        this.serialNo = serialNo;
        this.sessionID = sessionID;
        this.session = session;
    }

    /**
     * Copies the nine references one by one through the public constructor, so any change to the
     * field list has to be made in both constructors.
     */
    protected BasicRequest(BasicRequest auth) {
        this(auth.userID, auth.loginTypeID, auth.appid, auth.imei, auth.regKey, auth.version, auth.serialNo,
                auth.sessionID, auth.session);
    }
}
