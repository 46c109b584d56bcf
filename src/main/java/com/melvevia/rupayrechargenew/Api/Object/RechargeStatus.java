/*
 * Gson reads each recharge row's six strings by the keys in the annotations, and the getters hand
 * them out unchanged. Every value, amount and date included, stays text as sent, and a missing key
 * leaves its field null.
 */
package com.melvevia.rupayrechargenew.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One recharge of a report.
 */
public class RechargeStatus {
    @SerializedName("transactionID")
    @Expose
    private String transactionID;
    @SerializedName("operator")
    @Expose
    private String operator;
    @SerializedName("account")
    @Expose
    private String account;
    /**
     * The amount is text, so any sum has to parse it first.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("entryDate")
    @Expose
    private String entryDate;

    public String getTransactionID() {
        return transactionID;
    }

    public String getOperator() {
        return operator;
    }

    public String getAccount() {
        return account;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getEntryDate() {
        return entryDate;
    }
}
