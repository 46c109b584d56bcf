package com.melvevia.rupayrechargenew.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service of the option grid: its screen code (openNewScreen), name and whether the user may use it.
 */
public class OpType {
    @SerializedName("serviceID")
    @Expose
    private int serviceID;
    @SerializedName("service")
    @Expose
    private String service;
    @SerializedName("isActive")
    @Expose
    private boolean isActive;

    public int getServiceID() {
        return serviceID;
    }

    public String getService() {
        return service;
    }

    public boolean isActive() {
        return isActive;
    }
}
