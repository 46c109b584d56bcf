package com.melvevia.rupayrechargenew.Activities;

/**
 * Report: the fund requests the user sent, with their state.
 */
public class FundReqReport extends ReportActivity {

    @Override
    protected String reportName() {
        return "FundRequests";
    }
}
