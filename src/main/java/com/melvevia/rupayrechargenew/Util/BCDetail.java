/*
 * Gson model of one business correspondent row in a table answer; all seven fields are strings
 * kept as sent and read through getters.
 */
package com.melvevia.rupayrechargenew.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An AEPS business correspondent's details.
 */
public class BCDetail {
    @SerializedName("mobileno")
    @Expose
    private String mobileno;
    /**
     * secretkey and saltkey arrive as plain strings in the JSON and are held unchanged.
     */
    @SerializedName("secretkey")
    @Expose
    private String secretkey;
    @SerializedName("saltkey")
    @Expose
    private String saltkey;
    @SerializedName("emailId")
    @Expose
    private String emailId;
    @SerializedName("userId")
    @Expose
    private String userId;
    /**
     * BCID and CPID map to uppercase keys, so the SerializedName values must keep the JSON's
     * spelling.
     */
    @SerializedName("BCID")
    @Expose
    private String BCID;
    @SerializedName("CPID")
    @Expose
    private String CPID;

    public String getMobileno() {
        return mobileno;
    }

    public String getSecretkey() {
        return secretkey;
    }

    public String getSaltkey() {
        return saltkey;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getUserId() {
        return userId;
    }

    public String getBCID() {
        return BCID;
    }

    public String getCPID() {
        return CPID;
    }
}
