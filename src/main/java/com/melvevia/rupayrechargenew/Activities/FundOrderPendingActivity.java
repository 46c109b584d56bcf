package com.melvevia.rupayrechargenew.Activities;

/**
 * Report: the fund requests of the user's users that wait for approval.
 */
public class FundOrderPendingActivity extends ReportActivity {

    @Override
    protected String reportName() {
        return "FundOrderPending";
    }
}
