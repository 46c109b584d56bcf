/*
 * RecyclerView adapter over the caller's OpType list. Each row is a centred TextView built in code
 * and labelled with the service name. A tap hands that OpType's service ID to the ClickView given
 * at construction, which alone decides what opens.
 */
package com.melvevia.rupayrechargenew.Fragments.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.Util.OpType;

import java.util.List;

/**
 * The dashboard's grid of services; a click hands on the service's screen code.
 */
public class DashboardOptionListAdapter extends RecyclerView.Adapter<DashboardOptionListAdapter.Holder> {

    /**
     * clickAction is the tapped OpType's service ID; ReportFragment, for one, takes 101 to its
     * second screen.
     */
    public interface ClickView {
        void onClick(int clickAction);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    private final List<OpType> options;
    private final Context context;
    private final ClickView clickView;

    public DashboardOptionListAdapter(List<OpType> options, Context context, ClickView clickView) {
        this.options = options;
        this.context = context;
        this.clickView = clickView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        // The padding is in pixels, not dp, so the row height varies with screen density.
        name.setPadding(8, 24, 8, 24);
        return new Holder(name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final OpType option = options.get(position);
        holder.name.setText(option.getService());
        // The listener is set again on every bind, so a recycled row fires for the option it now
        // shows, not the one it was built for.
        holder.name.setOnClickListener(v -> clickView.onClick(option.getServiceID()));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
