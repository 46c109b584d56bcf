package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A DTH pack's prices per period (keys "1 MONTHS", "3 MONTHS"...) and its name. */
public class PLAN implements Serializable {
    @SerializedName("plan_name")
    @Expose
    private String planName;
    @SerializedName("rs")
    @Expose
    private RS rs;
}
