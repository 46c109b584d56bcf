/*
 * ListActivity whose lines() parses the notifications JSON from Preferences into Data and
 * remembers how many lines it returned. Going back sets that number as the activity result.
 */
package com.melvevia.rupayrechargenew.Notification;

import android.content.Intent;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Activities.ListActivity;
import com.melvevia.rupayrechargenew.Api.Response.Data;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;
import com.melvevia.rupayrechargenew.usefull.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored notifications; going back reports how many were shown as read (Notification_Count).
 */
public class NotificationListActivity extends ListActivity {

    private int shown;

    @Override
    protected List<String> lines() {
        Data data = new Gson().fromJson(new Preferences(this).getString(ApplicationConstant.INSTANCE.prefNotificationPref), Data.class);
        // A missing preference or key gives a fresh empty list, so the count is 0.
        List<String> lines = data == null || data.getNotifications() == null ? new ArrayList<>() : data.getNotifications();
        shown = lines.size();
        return lines;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, because a result
        // set afterwards would not reach the caller.
        setResult(RESULT_OK, new Intent().putExtra("Notification_Count", shown));
        super.onBackPressed();
    }
}
