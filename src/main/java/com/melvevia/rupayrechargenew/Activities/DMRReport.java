package com.melvevia.rupayrechargenew.Activities;

/**
 * Report: the money transfers sent for the user's customers.
 */
public class DMRReport extends ReportActivity {

    @Override
    protected String reportName() {
        return "DMR";
    }
}
