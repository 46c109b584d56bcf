/*
 * Gson fills six private string fields from the JSON keys named in each SerializedName, and
 * Serializable lets a record travel in an Intent extra or a Bundle.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.DthCustomerInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One line of a DTH customer lookup. */
public class DTHInfoRecords implements Serializable {
    @SerializedName("CustomerName")
    @Expose
    private String customerName;
    @SerializedName("MonthlyRecharge")
    @Expose
    private String monthlyRecharge;
    @SerializedName("Balance")
    @Expose
    private String balance;
    @SerializedName("NextRechargeDate")
    @Expose
    private String nextRechargeDate;
    /**
     * The JSON key is lower-case "planname", unlike the capitalised keys above, and the annotation
     * rather than the field name fixes it.
     */
    @SerializedName("planname")
    @Expose
    private String planName;
    @SerializedName("status")
    @Expose
    private String status;
}
