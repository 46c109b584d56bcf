/*
 * Holds the six values Gson serialises into the login body. It does not extend BasicRequest, so it
 * carries no session fields.
 */
package com.melvevia.rupayrechargenew.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The login: the user's id and password, and the app and device.
 */
public class LoginRequest {

    @SerializedName("userID")
    @Expose
    private String userID;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("appid")
    @Expose
    private String appid;

    @SerializedName("imei")
    @Expose
    private String imei;

    @SerializedName("version")
    @Expose
    private String version;

    @SerializedName("serialNo")
    @Expose
    private String serialNo;

    /**
     * The argument order is userID, password, appid, imei, version, serialNo. All six are strings,
     * so swapped arguments still compile.
     */
    public LoginRequest(String userID, String password, String appid, String imei, String version, String serialNo) {
        this.userID = userID;
        this.password = password;
        this.appid = appid;
        this.imei = imei;
        this.version = version;
        this.serialNo = serialNo;
    }
}
