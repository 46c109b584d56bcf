/*
 * Gson target for DashboardSummary; UtilMethods turns it back into JSON and posts it to fragments.
 */
package com.melvevia.rupayrechargenew.Util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The dashboard summary answer.
 */
public class Summary {
    @SerializedName("accountSummary")
    @Expose
    private AccountSummary accountSummary;

    public AccountSummary getAccountSummary() {
        return accountSummary;
    }
}
