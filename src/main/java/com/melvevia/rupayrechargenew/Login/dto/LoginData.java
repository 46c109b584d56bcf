/*
 * Gson model of the data block of a login answer. Every field, balance included, is a string kept
 * as the JSON sends it and read through its getter. ProfileDashboard shows the name, outlet, role
 * and user ID from it.
 */
package com.melvevia.rupayrechargenew.Login.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user: identity, session and wallet balance.
 */
public class LoginData {
    @SerializedName("userID")
    @Expose
    private String userID;
    @SerializedName("loginTypeID")
    @Expose
    private String loginTypeID;
    /**
     * sessionID and session are separate keys, each kept as sent.
     */
    @SerializedName("sessionID")
    @Expose
    private String sessionID;
    @SerializedName("session")
    @Expose
    private String session;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("outletName")
    @Expose
    private String outletName;
    @SerializedName("roleID")
    @Expose
    private String roleID;
    @SerializedName("roleName")
    @Expose
    private String roleName;
    /**
     * A string such as "1250.50", so any arithmetic needs parsing first.
     */
    @SerializedName("balance")
    @Expose
    private String balance;

    public String getUserID() {
        return userID;
    }

    public String getLoginTypeID() {
        return loginTypeID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSession() {
        return session;
    }

    public String getName() {
        return name;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getBalance() {
        return balance;
    }
}
