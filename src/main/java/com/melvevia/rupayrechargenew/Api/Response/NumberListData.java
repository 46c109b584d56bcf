/*
 * Gson model of the number list's data block, holding three lists: circles, operators and number
 * series. Each list is filled from its JSON array and read back unchanged through its getter.
 */
package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import com.melvevia.rupayrechargenew.Fragments.dto.OperatorList;

/**
 * Circles, operators and number series.
 */
public class NumberListData {
    /**
     * The key is spelled cirlces, as the JSON sends it; changing the spelling here alone would
     * leave this list null.
     */
    @SerializedName("cirlces")
    @Expose
    private List<CircleList> cirlces;
    @SerializedName("operators")
    @Expose
    private List<OperatorList> operators;
    @SerializedName("numSeries")
    @Expose
    private List<NumberSeries> numSeries;

    public List<CircleList> getCirlces() {
        return cirlces;
    }

    public List<OperatorList> getOperators() {
        return operators;
    }

    public List<NumberSeries> getNumSeries() {
        return numSeries;
    }
}
