/*
 * Gson fills the circle's id and name, with the id kept as a string. SelectZoneOption shows
 * getCircle and returns both values to its caller.
 */
package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One circle (telecom region).
 */
public class CircleList {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("circle")
    @Expose
    private String circle;

    public String getId() {
        return id;
    }

    public String getCircle() {
        return circle;
    }
}
