package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The operator and circle of a number series (the first four digits).
 */
public class NumberSeries {
    @SerializedName("series")
    @Expose
    private String series;
    @SerializedName("oid")
    @Expose
    private String oid;
    @SerializedName("circleId")
    @Expose
    private String circleId;

    public String getSeries() {
        return series;
    }

    public String getOid() {
        return oid;
    }

    public String getCircleId() {
        return circleId;
    }
}
