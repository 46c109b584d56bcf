package com.melvevia.rupayrechargenew.Activities;

/**
 * Report: the recharges the user disputed, with their state.
 */
public class DisputeReport extends ReportActivity {

    @Override
    protected String reportName() {
        return "Disputes";
    }
}
