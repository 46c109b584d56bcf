/*
 * Gson model carrying the same five plan keys as DthPlans (opName, rechargeValidity,
 * rechargeAmount, rechargeType, details), but in private fields with getter and setter pairs and
 * without a plan list. Gson writes the fields by reflection, not through the setters, so the
 * setters serve code that builds or edits an instance by hand.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlanInfoDataResponse implements Serializable {

    @SerializedName("opName")
    @Expose
    private String opName;
    @SerializedName("rechargeValidity")
    @Expose
    private String rechargeValidity;
    /**
     * A missing key leaves this null, so unboxing getRechargeAmount() into an int throws
     * NullPointerException.
     */
    @SerializedName("rechargeAmount")
    @Expose
    private Integer rechargeAmount;
    @SerializedName("rechargeType")
    @Expose
    private String rechargeType;
    @SerializedName("details")
    @Expose
    private String details;

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getRechargeValidity() {
        return rechargeValidity;
    }

    public void setRechargeValidity(String rechargeValidity) {
        this.rechargeValidity = rechargeValidity;
    }

    public Integer getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(Integer rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

}
