/*
 * Gson fills the status code, message, banner list and company profile from one answer. The list
 * and the profile stay null when their keys are absent.
 */
package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import com.melvevia.rupayrechargenew.Api.Object.Banners;

/**
 * The banners and company profile answers; statuscode 1 is success.
 */
public class AppUserListResponse {
    /**
     * statuscode is a primitive int, so a missing key reads as 0 rather than null, which is not
     * the success value 1.
     */
    @SerializedName("statuscode")
    @Expose
    private int statuscode;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("banners")
    @Expose
    private List<Banners> banners;
    @SerializedName("companyProfile")
    @Expose
    private CompanyProfile companyProfile;

    public int getStatuscode() {
        return statuscode;
    }

    public String getMsg() {
        return msg;
    }

    public List<Banners> getBanners() {
        return banners;
    }

    public CompanyProfile getCompanyProfile() {
        return companyProfile;
    }
}
