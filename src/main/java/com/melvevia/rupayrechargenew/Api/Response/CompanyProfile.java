/*
 * Gson fills twelve contact strings from the profile object inside AppUserListResponse. Every
 * getter returns its field unchanged, and any key absent from the answer leaves that field null,
 * so any display of these values must handle nulls.
 */
package com.melvevia.rupayrechargenew.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The company's contact data, shown on the More tab.
 */
public class CompanyProfile {
    @SerializedName("emailId")
    @Expose
    private String emailId;
    @SerializedName("mobileNo")
    @Expose
    private String mobileNo;
    /**
     * A single string that may hold several numbers in whatever form the answer joins them;
     * nothing here splits it.
     */
    @SerializedName("customerCareMobileNos")
    @Expose
    private String customerCareMobileNos;
    @SerializedName("phoneNo")
    @Expose
    private String phoneNo;
    /**
     * The account email and account mobile are separate keys from emailId and mobileNo above.
     */
    @SerializedName("accountEmailId")
    @Expose
    private String accountEmailId;
    @SerializedName("accountMobileNo")
    @Expose
    private String accountMobileNo;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * whatsApp, website and the three social fields are plain text, and nothing here checks that
     * they hold a valid number or link.
     */
    @SerializedName("whatsApp")
    @Expose
    private String whatsApp;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("facebook")
    @Expose
    private String facebook;
    @SerializedName("twitter")
    @Expose
    private String twitter;
    @SerializedName("instagram")
    @Expose
    private String instagram;

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getCustomerCareMobileNos() {
        return customerCareMobileNos;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getAccountEmailId() {
        return accountEmailId;
    }

    public String getAccountMobileNo() {
        return accountMobileNo;
    }

    public String getAddress() {
        return address;
    }

    public String getWhatsApp() {
        return whatsApp;
    }

    public String getWebsite() {
        return website;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }
}
