/*
 * Gson wrapper whose single "response" key holds a list of DthPlans; if the key is missing,
 * response stays null.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DthPlanData implements Serializable {
    @SerializedName("response")
    @Expose
    public List<DthPlans> response = null;

    public List<DthPlans> getResponse() {
        return response;
    }
}
