/*
 * Gson model for a record with desc and status strings and two lists of PlanInfoPlan, one under
 * "plan" and one under "Add-On Pack"; each field has a getter and setter.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlanInfoRecords implements Serializable {
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("plan")
    @Expose
    private List<PlanInfoPlan> plan = null;
    @SerializedName("Add-On Pack")
    @Expose
    private List<PlanInfoPlan> addOnPack = null;

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<PlanInfoPlan> getPlan() {
        return plan;
    }

    public void setPlan(List<PlanInfoPlan> plan) {
        this.plan = plan;
    }

    public List<PlanInfoPlan> getAddOnPack() {
        return addOnPack;
    }

    public void setAddOnPack(List<PlanInfoPlan> addOnPack) {
        this.addOnPack = addOnPack;
    }

}
