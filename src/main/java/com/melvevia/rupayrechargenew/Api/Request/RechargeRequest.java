/*
 * Extends the copied session fields with the payment's own eleven strings, which Gson writes
 * alongside them in one body.
 */
package com.melvevia.rupayrechargenew.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recharge or bill payment.
 */
public class RechargeRequest extends BasicRequest {

    /**
     * oid, accountNo and amount are strings here even when their values are numeric.
     */
    @SerializedName("oid")
    @Expose
    private String oid;

    @SerializedName("accountNo")
    @Expose
    private String accountNo;

    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("optional1")
    @Expose
    private String optional1;

    @SerializedName("optional2")
    @Expose
    private String optional2;

    @SerializedName("optional3")
    @Expose
    private String optional3;

    @SerializedName("optional4")
    @Expose
    private String optional4;

    @SerializedName("customerNo")
    @Expose
    private String customerNo;

    @SerializedName("outletID")
    @Expose
    private String outletID;

    @SerializedName("latLong")
    @Expose
    private String latLong;

    @SerializedName("securityKey")
    @Expose
    private String securityKey;

    /**
     * There are eleven positional string arguments after auth, so they must follow the order oid,
     * accountNo, amount, optional1 to optional4, customerNo, outletID, latLong, securityKey. A
     * swap still compiles.
     */
    public RechargeRequest(BasicRequest auth, String oid, String accountNo, String amount, String optional1, String optional2, String optional3, String optional4, String customerNo, String outletID, String latLong, String securityKey) {
        super(auth);
        this.oid = oid;
        this.accountNo = accountNo;
        this.amount = amount;
        this.optional1 = optional1;
        this.optional2 = optional2;
        this.optional3 = optional3;
        this.optional4 = optional4;
        this.customerNo = customerNo;
        this.outletID = outletID;
        this.latLong = latLong;
        this.securityKey = securityKey;
    }
}
