/*
 * Subclasses supply a report name. onCreate first lets ListActivity build an empty list, then,
 * when online, asks UtilMethods.Report for the report. Each JSON row becomes one text line, and
 * setLines swaps the lines in.
 */
package com.melvevia.rupayrechargenew.Activities;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.CustomLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A report screen: the rows of one of the backend's reports, each shown as its "name: value"
 * lines.
 */
public abstract class ReportActivity extends ListActivity {

    /** @return the report's name at the backend (Report/NAME) */
    protected abstract String reportName();

    @Override
    protected List<String> lines() {
        // Starts empty, because the rows arrive later through setLines.
        return new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When offline, the screen keeps its empty list and no request is made.
        if (!UtilMethods.INSTANCE.isNetworkAvialable(this)) {
            UtilMethods.INSTANCE.NetworkError(this, getString(R.string.err_msg_network_title), getString(R.string.err_msg_network));
            return;
        }
        UtilMethods.INSTANCE.Report(this, reportName(), new CustomLoader(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen), answer -> {
            List<String> lines = new ArrayList<>();
            for (JsonElement row : ((JsonObject) answer).getAsJsonArray("rows")) {
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, JsonElement> field : row.getAsJsonObject().entrySet()) {
                    // Fields are joined with newlines in the object's key order, and a JSON null
                    // shows as an empty value. For example, {"id":7,"note":null} gives "id: 7" and
                    // "note: " on two lines.
                    text.append(text.length() == 0 ? "" : "\n").append(field.getKey()).append(": ")
                            .append(field.getValue().isJsonNull() ? "" : field.getValue().getAsString());
                }
                lines.add(text.toString());
            }
            setLines(lines);
        });
    }
}
