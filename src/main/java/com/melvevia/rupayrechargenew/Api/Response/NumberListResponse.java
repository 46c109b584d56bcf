/*
 * Gson envelope for the number list answer: a numeric status code beside the NumberListData block
 * of circles, operators and series.
 */
package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The number list, stored as JSON under numberListPref.
 */
public class NumberListResponse {
    /**
     * Stays 0 when the key is missing from the JSON.
     */
    @SerializedName("statuscode")
    @Expose
    private int statuscode;
    @SerializedName("data")
    @Expose
    private NumberListData data;

    public int getStatuscode() {
        return statuscode;
    }

    public NumberListData getData() {
        return data;
    }
}
