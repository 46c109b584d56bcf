/*
 * ListActivity whose lines() parses the stored company profile JSON as an AppUserListResponse and
 * takes its CompanyProfile. It returns four labelled lines of contact numbers and e-mail
 * addresses.
 */
package com.melvevia.rupayrechargenew.Fragments;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Activities.ListActivity;
import com.melvevia.rupayrechargenew.Api.Response.AppUserListResponse;
import com.melvevia.rupayrechargenew.Api.Response.CompanyProfile;
import com.melvevia.rupayrechargenew.Util.UtilMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Support: the company's phone numbers and e-mail addresses from the stored company profile.
 */
public class SupportDashboard extends ListActivity {

    @Override
    protected List<String> lines() {
        List<String> lines = new ArrayList<>();
        AppUserListResponse profile = new Gson().fromJson(UtilMethods.INSTANCE.getCompanyProfile(this), AppUserListResponse.class);
        // A missing preference parses to null, and a profile without the company block gives null
        // here; both lead to an empty list.
        CompanyProfile company = profile == null ? null : profile.getCompanyProfile();
        if (company != null) {
            lines.add("Customer care: " + company.getCustomerCareMobileNos());
            lines.add("Phone: " + company.getPhoneNo());
            lines.add("E-mail: " + company.getEmailId());
            // Joins the account mobile number and account e-mail on one line, separated by a
            // comma.
            lines.add("Payments: " + company.getAccountMobileNo() + ", " + company.getAccountEmailId());
        }
        return lines;
    }
}
