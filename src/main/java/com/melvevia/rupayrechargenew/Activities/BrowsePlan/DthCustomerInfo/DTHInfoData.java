/*
 * Gson model for a JSON object with tel, operator and status strings and a records array whose
 * elements bind to DTHInfoRecords; it has only getters, so Gson fills the private fields by
 * reflection.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.DthCustomerInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DTHInfoData implements Serializable {
    @SerializedName("tel")
    @Expose
    private String tel;
    @SerializedName("operator")
    @Expose
    private String operator;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("records")
    @Expose
    private ArrayList<DTHInfoRecords> records;

    public String getTel() {
        return tel;
    }

    public String getOperator() {
        return operator;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<DTHInfoRecords> getRecords() {
        return records;
    }
}
