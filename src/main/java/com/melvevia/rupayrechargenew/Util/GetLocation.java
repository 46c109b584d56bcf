/*
 * Reads the last known fix once, at construction, from each enabled provider in turn and keeps the
 * first non-null one. The getters only return those stored values. No new fix is requested, so the
 * position can be old.
 */
package com.melvevia.rupayrechargenew.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, or 0,0 when there is none or it may not be read.
 */
public class GetLocation {

    private double latitude, longitude;

    public GetLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers, and their order decides whose fix
            // wins when several providers have one.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            }
        } catch (SecurityException e) {
            // no location permission: 0,0
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
