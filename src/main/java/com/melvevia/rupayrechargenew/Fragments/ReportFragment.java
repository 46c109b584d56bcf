/*
 * Fragment that parses the stored operator types and shows their report entries in a four-column
 * grid through DashboardOptionListAdapter. A tapped code is mapped to an activity class from a
 * fixed table. Codes outside the table, or on its empty slot, do nothing.
 */
package com.melvevia.rupayrechargenew.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Activities.AppUserListActivity;
import com.melvevia.rupayrechargenew.Activities.CreateUserActivity;
import com.melvevia.rupayrechargenew.Activities.DMRReport;
import com.melvevia.rupayrechargenew.Activities.DisputeReport;
import com.melvevia.rupayrechargenew.Activities.FundOrderPendingActivity;
import com.melvevia.rupayrechargenew.Activities.FundRecReport;
import com.melvevia.rupayrechargenew.Activities.FundReqReport;
import com.melvevia.rupayrechargenew.Activities.LedgerReport;
import com.melvevia.rupayrechargenew.Activities.PaymentRequest;
import com.melvevia.rupayrechargenew.Activities.RechargeHistory;
import com.melvevia.rupayrechargenew.Activities.UserDayBookActivity;
import com.melvevia.rupayrechargenew.CommissionSlab.ui.CommissionScreen;
import com.melvevia.rupayrechargenew.Fragments.Adapter.DashboardOptionListAdapter;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.OpTypeResponse;
import com.melvevia.rupayrechargenew.Util.UtilMethods;

/**
 * The Report tab: the report entries of the stored operator types; each opens its screen by the
 * same codes as the home grid.
 */
public class ReportFragment extends Fragment {

    /**
     * Slot i serves code 100 + i across 14 slots, so only codes 100 to 113 can open anything.
     * PaymentRequest sits at both 100 and 110, and slot 6 (code 106) is null.
     */
    private static final Class<?>[] SCREENS = {PaymentRequest.class, RechargeHistory.class, LedgerReport.class,
            FundReqReport.class, DisputeReport.class, DMRReport.class, null, FundRecReport.class,
            UserDayBookActivity.class, FundOrderPendingActivity.class, PaymentRequest.class, CreateUserActivity.class,
            AppUserListActivity.class, CommissionScreen.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        UtilMethods.INSTANCE.setDashboardStatus(getActivity(), false);
        RecyclerView grid = view.findViewById(R.id.rechargeRecyclerView);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Reads the operator types JSON cached by UtilMethods; Gson gives null for a null string,
        // which the check below catches.
        OpTypeResponse opTypes = new Gson().fromJson(UtilMethods.INSTANCE.GetOperatortypes(getActivity()), OpTypeResponse.class);
        // Without stored types, the grid gets no adapter and shows nothing.
        if (opTypes != null && opTypes.getData() != null) {
            grid.setAdapter(new DashboardOptionListAdapter(opTypes.getData().getShowableOtherReportSerive(), getActivity(),
                    code -> {
                        // The check guards both ends of the table and the null slot. For example,
                        // 101 opens RechargeHistory, while 106 (the null slot) and 99 and 114
                        // (outside the table) open nothing.
                        if (code >= 100 && code - 100 < SCREENS.length && SCREENS[code - 100] != null)
                            startActivity(new Intent(getActivity(), SCREENS[code - 100]));
                    }));
        }
        return view;
    }
}
