package com.melvevia.rupayrechargenew.Activities;

/**
 * Report: the day's totals per operator: recharges, amount and commission.
 */
public class UserDayBookActivity extends ReportActivity {

    @Override
    protected String reportName() {
        return "DayBook";
    }
}
