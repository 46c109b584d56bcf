/*
 * Gson model of today's account figures. All six are strings kept as the JSON sends them, so any
 * sum or comparison needs parsing first. A missing key leaves its getter returning null.
 */
package com.melvevia.rupayrechargenew.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Today's account figures.
 */
public class AccountSummary {
    @SerializedName("opening")
    @Expose
    private String opening;
    @SerializedName("purchase")
    @Expose
    private String purchase;
    @SerializedName("commission")
    @Expose
    private String commission;
    @SerializedName("todaySuccess")
    @Expose
    private String todaySuccess;
    @SerializedName("todayFailed")
    @Expose
    private String todayFailed;
    @SerializedName("expected")
    @Expose
    private String expected;

    public String getOpening() {
        return opening;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getCommission() {
        return commission;
    }

    public String getTodaySuccess() {
        return todaySuccess;
    }

    public String getTodayFailed() {
        return todayFailed;
    }

    public String getExpected() {
        return expected;
    }
}
