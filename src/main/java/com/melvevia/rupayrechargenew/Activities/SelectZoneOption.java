/*
 * Reads the stored number list JSON from Preferences, parses it with Gson and shows its circle
 * names. onPick uses the tapped position to index the circles field, which works because the names
 * and the circles are built in the same order.
 */
package com.melvevia.rupayrechargenew.Activities;

import android.content.Intent;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Api.Response.CircleList;
import com.melvevia.rupayrechargenew.Api.Response.NumberListResponse;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;
import com.melvevia.rupayrechargenew.usefull.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The circles from the stored number list; the chosen one goes back with result code 3:
 * selectedCircleName and selectedCircleId.
 */
public class SelectZoneOption extends ListActivity {

    /**
     * Starts empty, so a missing stored list gives an empty screen rather than a null list.
     */
    private List<CircleList> circles = new ArrayList<>();

    @Override
    protected List<String> lines() {
        NumberListResponse numberList = new Gson().fromJson(
                new Preferences(this).getString(ApplicationConstant.INSTANCE.numberListPref), NumberListResponse.class);
        if (numberList != null)
            circles = numberList.getData().getCirlces();
        List<String> names = new ArrayList<>();
        for (CircleList circle : circles)
            names.add(circle.getCircle());
        return names;
    }

    @Override
    protected void onPick(int position) {
        // Returns result code 3 with the picked circle's name and id, then finish closes the
        // screen at once.
        setResult(3, new Intent()
                .putExtra("selectedCircleName", circles.get(position).getCircle())
                .putExtra("selectedCircleId", circles.get(position).getId()));
        finish();
    }
}
