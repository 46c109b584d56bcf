package com.melvevia.rupayrechargenew.Activities;

/**
 * Report: every debit and credit of the wallet, with the balance after it.
 */
public class LedgerReport extends ReportActivity {

    @Override
    protected String reportName() {
        return "Ledger";
    }
}
