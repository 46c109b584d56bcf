/*
 * Gson model for one plan entry: operator name, integer amount, validity and type strings, a
 * details text and a plan list.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DthPlans implements Serializable {
    @SerializedName("opName")
    @Expose
    public String opName;
    /**
     * Read as Integer, so 199 or 199.0 parse, but a fractional amount such as 199.5 makes parsing
     * fail.
     */
    @SerializedName("rechargeAmount")
    @Expose
    public Integer rechargeAmount;
    @SerializedName("rechargeValidity")
    @Expose
    public String rechargeValidity;
    @SerializedName("rechargeType")
    @Expose
    public String rechargeType;
    public ArrayList<PLAN> plan;

    public String getOpName() {
        return opName;
    }

    public Integer getRechargeAmount() {
        return rechargeAmount;
    }

    public String getRechargeValidity() {
        return rechargeValidity;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public String getDetails() {
        return details;
    }

    @SerializedName("details")
    @Expose
    public String details;
}
