/*
 * Gson envelope of a recharge report answer: a status code, a message and the report rows. Each
 * row is a RechargeStatus, which RechargeReportAdapter renders as one entry.
 */
package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import com.melvevia.rupayrechargenew.Api.Object.RechargeStatus;

/**
 * A recharge report.
 */
public class RechargeReportResponse {
    @SerializedName("statuscode")
    @Expose
    private int statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("rechargeReport")
    @Expose
    private ArrayList<RechargeStatus> rechargeReport;

    public int getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * An ArrayList, the type RechargeReportAdapter takes, so the rows can be handed to it as they
     * are.
     */
    public ArrayList<RechargeStatus> getRechargeReport() {
        return rechargeReport;
    }
}
