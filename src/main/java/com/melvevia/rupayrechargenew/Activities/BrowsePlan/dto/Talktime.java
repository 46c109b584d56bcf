/*
 * Gson fills the price, description and validity strings from the keys rs, desc and validity. The
 * fields are private and have no setters here, so reflection such as Gson's is what sets them.
 */
package com.melvevia.rupayrechargenew.Activities.BrowsePlan.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One plan of a category: price, description and validity. */
public class Talktime implements Serializable {
    @SerializedName("rs")
    @Expose
    private String rs;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("validity")
    @Expose
    private String validity;
}
