/*
 * Gson model for a plan-browse reply: a status code, a message, two validity flags carried as
 * strings, an integer checkID and a nested PlanData payload. Fields are public and also reachable
 * through getters, and any key absent from the JSON leaves its field null.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrowsPlanResponse {

    @SerializedName("statuscode")
    @Expose
    public String statuscode;
    @SerializedName("msg")
    @Expose
    public String msg;
    @SerializedName("isVersionValid")
    @Expose
    public String isVersionValid;
    @SerializedName("isAppValid")
    @Expose
    public String isAppValid;
    @SerializedName("checkID")
    @Expose
    public Integer checkID;
    @SerializedName("data")
    @Expose
    public PlanData data;

    public PlanData getData() {
        return data;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public String getVersionValid() {
        return isVersionValid;
    }

    public String getAppValid() {
        return isAppValid;
    }

    public Integer getCheckID() {
        return checkID;
    }
}
