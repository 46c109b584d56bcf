/*
 * Shows the recharge report rows for a date range in a RecyclerView. onCreate sets both date
 * labels to today and loads at once; each label opens a DatePickerDialog whose pick rewrites that
 * label and reloads. load reads the range back from the two labels, so the labels hold the only
 * date state, and each load sets a fresh RechargeReportAdapter.
 */
package com.melvevia.rupayrechargenew.Activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.Api.Response.RechargeReportResponse;
import com.melvevia.rupayrechargenew.Fragments.Adapter.RechargeReportAdapter;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The recharge report between two dates (today at first); a tap on a date picks another.
 */
public class RechargeHistory extends AppCompatActivity {

    /**
     * Dates are both shown and sent in this pattern, and Locale.US keeps the month abbreviations
     * in English; for example, day 5 of March formats as 05-Mar- followed by the four-digit year.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private TextView fromDate, toDate;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        String today = dateFormat.format(Calendar.getInstance().getTime());
        fromDate.setText(today);
        toDate.setText(today);
        fromDate.setOnClickListener(v -> pickDate(fromDate));
        toDate.setOnClickListener(v -> pickDate(toDate));
        load();
    }

    private void pickDate(final TextView date) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, (view, year, month, day) -> {
            // The picker's month is zero-based like Calendar's, so it is passed straight to set.
            // The picker always opens on today, not on the date the label shows.
            calendar.set(year, month, day);
            date.setText(dateFormat.format(calendar.getTime()));
            load();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void load() {
        if (!UtilMethods.INSTANCE.isNetworkAvialable(this)) {
            UtilMethods.INSTANCE.NetworkError(this, getString(R.string.err_msg_network_title), getString(R.string.err_msg_network));
            return;
        }
        // The two dates go in exactly as the labels show them, in dateFormat's pattern. The other
        // arguments are the same constants on every load.
        UtilMethods.INSTANCE.LastRechargeReport(this, "0", "0", fromDate.getText().toString(), toDate.getText().toString(),
                "", "", "false", new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen), answer -> {
                    ArrayList<com.melvevia.rupayrechargenew.Api.Object.RechargeStatus> report =
                            ((RechargeReportResponse) answer).getRechargeReport();
                    // A null report becomes an empty list, so the adapter always receives a list.
                    recyclerView.setAdapter(new RechargeReportAdapter(report == null ? new ArrayList<>() : report, this));
                });
    }
}
