package com.melvevia.rupayrechargenew.Activities;

/**
 * Report: the funds the user received.
 */
public class FundRecReport extends ReportActivity {

    @Override
    protected String reportName() {
        return "FundReceived";
    }
}
