/*
 * Holds one plan entry that Gson reads from JSON by the keys in the SerializedName annotations.
 * The four getters only return the stored strings, which stay null when a key is absent from the
 * answer.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One plan of a category: price, description and validity. */
public class FULLTT implements Serializable {
    @SerializedName("rs")
    @Expose
    private String rs;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("validity")
    @Expose
    private String validity;
    /**
     * Kept as the raw text of the answer, because nothing here parses it as a date.
     */
    @SerializedName("last_update")
    @Expose
    private String lastUpdate;

    public String getRs() {
        return rs;
    }

    public String getDesc() {
        return desc;
    }

    public String getValidity() {
        return validity;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
