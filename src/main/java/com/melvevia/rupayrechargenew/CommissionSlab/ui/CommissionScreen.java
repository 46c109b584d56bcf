package com.melvevia.rupayrechargenew.CommissionSlab.ui;

import com.melvevia.rupayrechargenew.Activities.ReportActivity;

/**
 * Report: the user's commission slab, a rate per operator.
 */
public class CommissionScreen extends ReportActivity {

    @Override
    protected String reportName() {
        return "Commission";
    }
}
