package com.melvevia.rupayrechargenew.Activities;

/**
 * Report: the users the user created, with their balance.
 */
public class AppUserListActivity extends ReportActivity {

    @Override
    protected String reportName() {
        return "Users";
    }
}
