/*
 * Gson fills these three lists of OpType from the data object of the operator types answer, and
 * any list missing from the JSON stays null. UtilMethods.CheckActiveOperator searches
 * assignedOpTypes for an active service.
 */
package com.melvevia.rupayrechargenew.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's services and report entries.
 */
public class OpTypeData {
    @SerializedName("assignedOpTypes")
    @Expose
    private List<OpType> assignedOpTypes;
    @SerializedName("showableDisReportSerive")
    @Expose
    private List<OpType> showableDisReportSerive;
    @SerializedName("showableOtherReportSerive")
    @Expose
    private List<OpType> showableOtherReportSerive;

    public List<OpType> getAssignedOpTypes() {
        return assignedOpTypes;
    }

    public List<OpType> getShowableDisReportSerive() {
        return showableDisReportSerive;
    }

    public List<OpType> getShowableOtherReportSerive() {
        return showableOtherReportSerive;
    }
}
