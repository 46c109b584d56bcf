/*
 * Gson target for GetOpTypes; UtilMethods caches it as JSON and reads it back for service checks.
 */
package com.melvevia.rupayrechargenew.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The operator types answer.
 */
public class OpTypeResponse {
    @SerializedName("statuscode")
    @Expose
    private int statuscode;
    @SerializedName("data")
    @Expose
    private OpTypeData data;

    public int getStatuscode() {
        return statuscode;
    }

    public OpTypeData getData() {
        return data;
    }
}
