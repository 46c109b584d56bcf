/*
 * Gson model of one operator in the number list. Every field is a string kept as the JSON sends it
 * and read through a getter; nothing is parsed or checked here.
 */
package com.melvevia.rupayrechargenew.Fragments.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An operator: id, name, short code, service, number rules and icon.
 */
public class OperatorList {
    @SerializedName("oid")
    @Expose
    private String oid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("shortCode")
    @Expose
    private String shortCode;
    @SerializedName("opType")
    @Expose
    private String opType;
    @SerializedName("startWith")
    @Expose
    private String startWith;
    /**
     * min, max and length stay strings, so any numeric use needs parsing first, e.g.
     * Integer.parseInt("10") for a length of 10.
     */
    @SerializedName("min")
    @Expose
    private String min;
    @SerializedName("max")
    @Expose
    private String max;
    @SerializedName("length")
    @Expose
    private String length;
    @SerializedName("accountName")
    @Expose
    private String accountName;
    /**
     * The key is spelled accountRemak, matching the JSON; renaming it here alone would leave the
     * field null.
     */
    @SerializedName("accountRemak")
    @Expose
    private String accountRemak;
    @SerializedName("image")
    @Expose
    private String image;

    public String getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getOpType() {
        return opType;
    }

    public String getStartWith() {
        return startWith;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public String getLength() {
        return length;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountRemak() {
        return accountRemak;
    }

    public String getImage() {
        return image;
    }
}
