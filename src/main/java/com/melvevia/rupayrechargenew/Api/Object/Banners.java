/*
 * Gson fills resourceUrl from the banner JSON, and the getter returns it as given, or null when
 * the key is absent.
 */
package com.melvevia.rupayrechargenew.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One banner of the home carousel.
 */
public class Banners {
    @SerializedName("resourceUrl")
    @Expose
    private String resourceUrl;

    public String getResourceUrl() {
        return resourceUrl;
    }
}
