/*
 * Copies the session fields from a BasicRequest and adds seven filter strings. Because they are
 * all text, values such as topRows "0" go out quoted in the JSON.
 */
package com.melvevia.rupayrechargenew.Api.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recharge report's filters: the newest topRows (0 all), a status (0 all), dates (dd-MMM-yyyy), account number and transaction id.
 */
public class ReportRequest extends BasicRequest {

    @SerializedName("topRows")
    @Expose
    private String topRows;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("fromDate")
    @Expose
    private String fromDate;

    @SerializedName("toDate")
    @Expose
    private String toDate;

    @SerializedName("accountNo")
    @Expose
    private String accountNo;

    @SerializedName("transactionID")
    @Expose
    private String transactionID;

    /**
     * A string, not a boolean, so it serialises as "false" or "true" in quotes.
     */
    @SerializedName("isExport")
    @Expose
    private String isExport;

    /**
     * All filters are positional strings, and the two dates must already be in dd-MMM-yyyy form,
     * since nothing here formats them.
     */
    public ReportRequest(BasicRequest auth, String topRows, String status, String fromDate, String toDate, String accountNo, String transactionID, String isExport) {
        super(auth);
        this.topRows = topRows;
        this.status = status;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.accountNo = accountNo;
        this.transactionID = transactionID;
        this.isExport = isExport;
    }
}
