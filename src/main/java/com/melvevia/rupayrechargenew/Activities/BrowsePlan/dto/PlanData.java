/*
 * Gson maps the answer's operator and circle strings and its nested records object onto these
 * fields. Callers reach the category lists through getRecords, which returns null if the answer
 * had no records key.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The plans of an operator and circle, by category. */
public class PlanData implements Serializable {
    @SerializedName("operator")
    @Expose
    private String operator;
    @SerializedName("circle")
    @Expose
    private String circle;
    @SerializedName("records")
    @Expose
    private Records records;

    public String getOperator() {
        return operator;
    }

    public String getCircle() {
        return circle;
    }

    public Records getRecords() {
        return records;
    }
}
