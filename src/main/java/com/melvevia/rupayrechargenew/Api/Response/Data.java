/*
 * Gson model of the stored notifications: the notifications JSON array becomes a list of plain
 * strings.
 */
package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stored notifications.
 */
public class Data {
    @SerializedName("notifications")
    @Expose
    private List<String> notifications;

    public List<String> getNotifications() {
        // Null when the JSON lacks the key, since Gson leaves the field unset.
        return notifications;
    }
}
