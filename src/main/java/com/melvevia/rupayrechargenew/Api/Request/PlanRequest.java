/*
 * Copies the session fields from a given BasicRequest and adds the operator id, circle id and
 * account number as strings; Gson writes all of them into one body.
 */
package com.melvevia.rupayrechargenew.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An operator's plans for a circle, or its offers for a number.
 */
public class PlanRequest extends BasicRequest {

    @SerializedName("oid")
    @Expose
    private String oid;

    @SerializedName("circleID")
    @Expose
    private String circleID;

    @SerializedName("accountNo")
    @Expose
    private String accountNo;

    public PlanRequest(BasicRequest auth, String oid, String circleID, String accountNo) {
        super(auth);
        this.oid = oid;
        this.circleID = circleID;
        this.accountNo = accountNo;
    }
}
