/*
 * Gson model that reads only the "1 MONTHS" key; other keys are ignored.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RS {
    @SerializedName("1 MONTHS")
    @Expose
    public String month1;
}
