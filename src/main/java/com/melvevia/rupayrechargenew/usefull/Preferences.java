/*
 * Wraps one private SharedPreferences file, whose name comes from ApplicationConstant, as plain
 * string reads and writes by key.
 */
package com.melvevia.rupayrechargenew.usefull;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvevia.rupayrechargenew.Util.ApplicationConstant;

/**
 * The app's cache of backend answers (the prefNamePref file).
 */
public class Preferences {

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() changes the in-memory copy at once and saves to disk in the background.
        prefs.edit().putString(key, value).apply();
    }
}
