package com.melvevia.rupayrechargenew.Login.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The backend's answer to a login, stored as JSON under LoginPref; the balance call answers in the same shape.
 */
public class LoginResponse {
    @SerializedName("statuscode")
    @Expose
    private int statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("isRoffer")
    @Expose
    private boolean isRoffer;
    @SerializedName("isDoubleFactor")
    @Expose
    private boolean isDoubleFactor;
    @SerializedName("data")
    @Expose
    private LoginData data;

    public int getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isRoffer() {
        return isRoffer;
    }

    public boolean isDoubleFactor() {
        return isDoubleFactor;
    }

    public LoginData getData() {
        return data;
    }
}
