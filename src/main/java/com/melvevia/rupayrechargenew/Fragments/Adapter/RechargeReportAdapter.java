/*
 * RecyclerView adapter that renders each RechargeStatus of the given list as one two-line TextView
 * built in code. It holds the list as passed, so its count and rows follow that list.
 */
package com.melvevia.rupayrechargenew.Fragments.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.Api.Object.RechargeStatus;
import com.melvevia.rupayrechargenew.R;

import java.util.ArrayList;

/**
 * Recharges of a report, one row each: operator, number, amount, status and time.
 */
public class RechargeReportAdapter extends RecyclerView.Adapter<RechargeReportAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final TextView row;

        Holder(TextView row) {
            super(row);
            this.row = row;
        }
    }

    private final ArrayList<RechargeStatus> recharges;
    private final Context context;

    public RechargeReportAdapter(ArrayList<RechargeStatus> recharges, Context context) {
        this.recharges = recharges;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // Pixel padding on all four sides; no layout is inflated for the rows.
        row.setPadding(16, 16, 16, 16);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RechargeStatus recharge = recharges.get(position);
        // Line one holds the operator and account; line two holds the amount, status, entry date
        // and transaction ID. For example, operator X, account 9876543210, amount 199 and status
        // Success give "X  9876543210" over the rupiya string, "199  Success", the date and "#"
        // plus the ID.
        holder.row.setText(recharge.getOperator() + "  " + recharge.getAccount() + "\n"
                + context.getString(R.string.rupiya) + " " + recharge.getAmount() + "  " + recharge.getStatus() + "  "
                + recharge.getEntryDate() + "  #" + recharge.getTransactionID());
    }

    @Override
    public int getItemCount() {
        return recharges.size();
    }
}
