/*
 * Gson envelope of a table answer: a status code, a message and a list of BCDetail rows read from
 * the table key.
 */
package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import com.melvevia.rupayrechargenew.Util.BCDetail;

/**
 * A table answer, such as the BC details.
 */
public class RechargeResponse {
    @SerializedName("statuscode")
    @Expose
    private int statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("table")
    @Expose
    private List<BCDetail> table;

    public int getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null when the answer has no table key; an empty list when the array is empty.
     */
    public List<BCDetail> getTable() {
        return table;
    }
}
