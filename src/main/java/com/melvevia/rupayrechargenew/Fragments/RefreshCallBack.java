package com.melvevia.rupayrechargenew.Fragments;

/**
 * Hears the operator types the dashboard fetched on a refresh.
 */
public interface RefreshCallBack {
    void onRefresh(Object object);
}
