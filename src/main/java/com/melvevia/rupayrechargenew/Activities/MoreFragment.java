/*
 * Shows a "more" screen with the company's contact details, social links, a share action, a store
 * link and two toll-free dialogs. onCreateView inflates the layout, binds every view and click
 * listener in getIds, and renders the cached company profile JSON through setContactData. It then
 * calls getDetail, which fetches the profile again and renders it a second time on success. The
 * root view is kept in the view field, and getIds and both dialog methods look up children through
 * it. getIds must run before setContactData, which dereferences the bound fields.
 */
package com.melvevia.rupayrechargenew.Activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Api.Response.AppUserListResponse;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.UtilMethods;

import java.lang.reflect.Method;

public class MoreFragment extends Fragment {
    ImageView playstorelink;
    LinearLayout Mobiletollfree,DTHtollfree;
    LinearLayout ll_bank,ll_contactus,ll_aboutus;
    TextView currentVersion;
    ImageView Share;
    /**
     * Root of the inflated layout; it stays null until onCreateView runs, so getIds and both
     * dialog methods must not be called before then.
     */
    View view;
    RelativeLayout rl_bankdetail,rl_contactus,rl_Aboutus;
    /**
     * Section containers that setContactData switches to VISIBLE when at least one of their child
     * values is present.
     */
    LinearLayout tollFreeNo,header,Contactheader,Aboutheader,llBank,llContactus,llAboutus,customerCareView,custCareCallUsView,custCareEmailView,paymentInqueryView,paymentInqueryCallUsView,paymentInqueryEmailView,
            whatsappView,facebookView,instagramView,twitterView,addressView,websiteView,shareView;


    TextView bankdetail,contactus,aboutus,customerCareNumber,customerCareEmail,paymentInqueryNumber,paymentInqueryEmail,
            whatsappNumber,facebbokLink,instaLink,twitterLink,address,website;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_more, container, false);
        UtilMethods.INSTANCE.setDashboardStatus(getActivity(), false);
        // Must come before setContactData, which writes into the fields bound here.
        getIds();
        // Renders the locally stored profile first, so the screen is filled even when offline;
        // Gson returns null for a null string, and setContactData ignores a null response.
        AppUserListResponse appUserListResponse = new Gson().fromJson(UtilMethods.INSTANCE.getCompanyProfile(getActivity()), AppUserListResponse.class);
        setContactData(appUserListResponse);
        // The network refresh renders over the cached data; setContactData only ever sets views to
        // VISIBLE, so a section shown by the cached render stays shown even if the fresh profile
        // lacks it.
        getDetail();

        return view;
    }
    private void getIds() {
        Mobiletollfree = view.findViewById(R.id.Mobiletollfree);
        playstorelink = view.findViewById(R.id.playstorelink);
        DTHtollfree = view.findViewById(R.id.DTHtollfree);
        ll_bank = view.findViewById(R.id.ll_bank);
        ll_contactus = view.findViewById(R.id.ll_contactus);
        currentVersion = view.findViewById(R.id.currentVersion);
        // The version label is a literal set here and replaces whatever text the layout defines.
        currentVersion.setText("Current Version : 1.1");
        ll_aboutus = view.findViewById(R.id.ll_aboutus);
        Share = view.findViewById(R.id.Share);
        tollFreeNo = view.findViewById(R.id.tollFreeNo);
        rl_bankdetail = view.findViewById(R.id.rl_bankdetail);
        header = view.findViewById(R.id.header);
        rl_contactus = view.findViewById(R.id.rl_contactus);
        Contactheader = view.findViewById(R.id.Contactheader);
        rl_Aboutus = view.findViewById(R.id.rl_Aboutus);
        Aboutheader = view.findViewById(R.id.Aboutheader);
        // llBank, llAboutus and llContactus resolve to the same views as ll_bank, ll_aboutus and
        // ll_contactus, so either reference changes the same widget.
        llBank = view.findViewById(R.id.ll_bank);
        bankdetail = view.findViewById(R.id.bankdetail);
        llAboutus = view.findViewById(R.id.ll_aboutus);
        aboutus = view.findViewById(R.id.aboutus);
        llContactus = view.findViewById(R.id.ll_contactus);
        contactus = view.findViewById(R.id.contactus);
        customerCareView = view.findViewById(R.id.customerCareView);
        custCareCallUsView = view.findViewById(R.id.custCareCallUsView);
        customerCareNumber = view.findViewById(R.id.customerCareNumber);
        custCareEmailView = view.findViewById(R.id.custCareEmailView);
        customerCareEmail = view.findViewById(R.id.customerCareEmail);
        paymentInqueryView = view.findViewById(R.id.paymentInqueryView);
        paymentInqueryCallUsView = view.findViewById(R.id.paymentInqueryCallUsView);
        paymentInqueryNumber = view.findViewById(R.id.paymentInqueryNumber);
        paymentInqueryEmailView = view.findViewById(R.id.paymentInqueryEmailView);
        paymentInqueryEmail = view.findViewById(R.id.paymentInqueryEmail);
        whatsappView = view.findViewById(R.id.whatsappView);
        whatsappNumber = view.findViewById(R.id.whatsappNumber);
        facebookView = view.findViewById(R.id.facebookView);
        facebbokLink = view.findViewById(R.id.facebbokLink);
        instagramView = view.findViewById(R.id.instagramView);
        instaLink = view.findViewById(R.id.instaLink);
        twitterView = view.findViewById(R.id.twitterView);
        twitterLink = view.findViewById(R.id.twitterLink);
        addressView = view.findViewById(R.id.addressView);
        address = view.findViewById(R.id.address);
        websiteView = view.findViewById(R.id.websiteView);
        website = view.findViewById(R.id.website);
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Mobiletollfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMobileDialog();
            }
        });
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIt();
            }
        });
        playstorelink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens the store app; if no activity handles it,
                    // ActivityNotFoundException is caught and the same listing opens as an https
                    // page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melvevia.rupayrechargenew")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melvevia.rupayrechargenew")));
                }
            }
        });
        DTHtollfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenDTHDialog();
            }
        });
    }
    void getDetail()
    {
        // When offline, only an error dialog is shown, and the cached render from onCreateView
        // stays on screen.
        if (UtilMethods.INSTANCE.isNetworkAvialable(getActivity())) {
            try {
                // Only a success callback is supplied; its result is cast to AppUserListResponse
                // and rendered. A synchronous exception from starting the call is printed and
                // otherwise ignored.
                UtilMethods.INSTANCE.GetCompanyProfile(getActivity(), new UtilMethods.ApiCallBack() {
                    @Override
                    public void onSucess(Object Result) {
                        AppUserListResponse appUserListResponse = (AppUserListResponse)Result;
                        setContactData(appUserListResponse);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
        }
    }
    /**
     * Each profile value is shown only when it is non-null and non-empty. A section container
     * becomes visible as soon as any of its rows has a value, and nothing is ever hidden here.
     */
    void setContactData(AppUserListResponse appUserListResponse)
    {
        // A missing response or missing company profile leaves every view as the layout defined
        // it.
        if (appUserListResponse!=null && appUserListResponse.getCompanyProfile()!=null)
        {
            ll_contactus.setVisibility(View.VISIBLE);
            if (appUserListResponse.getCompanyProfile().getEmailId() != null && !appUserListResponse.getCompanyProfile().getEmailId().isEmpty()) {
                customerCareView.setVisibility(View.VISIBLE);
                custCareEmailView.setVisibility(View.VISIBLE);
                customerCareEmail.setText(appUserListResponse.getCompanyProfile().getEmailId());
            }
            // customerCareNumber is written up to three times in order: mobile number, then phone
            // number, then the customer-care numbers, so the last non-empty one wins. For example,
            // mobile "A", phone "B" and customer-care "" leave "B" on screen.
            if (appUserListResponse.getCompanyProfile().getMobileNo() != null && !appUserListResponse.getCompanyProfile().getMobileNo().isEmpty()) {
                customerCareView.setVisibility(View.VISIBLE);
                custCareCallUsView.setVisibility(View.VISIBLE);
                customerCareNumber.setText(appUserListResponse.getCompanyProfile().getMobileNo());
                Log.e("  customerCareNumber", "pre if  " + appUserListResponse.getCompanyProfile().getCustomerCareMobileNos());

            }
            if (appUserListResponse.getCompanyProfile().getPhoneNo() != null && !appUserListResponse.getCompanyProfile().getPhoneNo().isEmpty()) {
                customerCareView.setVisibility(View.VISIBLE);
                custCareCallUsView.setVisibility(View.VISIBLE);
                // Both branches write the phone number, so the result is the same whether or not a
                // mobile number was already shown; only the log message differs.
                if (!customerCareNumber.getText().toString().isEmpty()) {
                    customerCareNumber.setText(appUserListResponse.getCompanyProfile().getPhoneNo());
                    Log.e("  customerCareNumber", "" + appUserListResponse.getCompanyProfile().getCustomerCareMobileNos());
                } else {
                    customerCareNumber.setText(appUserListResponse.getCompanyProfile().getPhoneNo());
                    Log.e("  customerCareNumber", "else  " + appUserListResponse.getCompanyProfile().getPhoneNo());
                }
            }
            if (appUserListResponse.getCompanyProfile().getCustomerCareMobileNos() != null && !appUserListResponse.getCompanyProfile().getCustomerCareMobileNos().isEmpty()) {
                customerCareView.setVisibility(View.VISIBLE);
                custCareCallUsView.setVisibility(View.VISIBLE);
                String custCarNo = appUserListResponse.getCompanyProfile().getCustomerCareMobileNos();


                // Overrides any mobile or phone number set above whenever the customer-care field
                // is non-empty.
                customerCareNumber.setText(appUserListResponse.getCompanyProfile().getCustomerCareMobileNos());
                Log.e("  customerCareNumber", "pre if  " + custCarNo + " " + appUserListResponse.getCompanyProfile().getCustomerCareMobileNos());

            }
            if (appUserListResponse.getCompanyProfile().getAccountEmailId() != null && !appUserListResponse.getCompanyProfile().getAccountEmailId().isEmpty()) {
                paymentInqueryView.setVisibility(View.VISIBLE);
                paymentInqueryEmailView.setVisibility(View.VISIBLE);
                paymentInqueryEmail.setText(appUserListResponse.getCompanyProfile().getAccountEmailId());
            }
            // The payment-enquiry section is driven separately by the account e-mail and account
            // mobile fields, independent of the customer-care values above.
            if (appUserListResponse.getCompanyProfile().getAccountMobileNo() != null && !appUserListResponse.getCompanyProfile().getAccountMobileNo().isEmpty()) {
                paymentInqueryView.setVisibility(View.VISIBLE);
                paymentInqueryCallUsView.setVisibility(View.VISIBLE);
                paymentInqueryNumber.setText(appUserListResponse.getCompanyProfile().getAccountMobileNo());
            }
            if (appUserListResponse.getCompanyProfile().getAddress() != null && !appUserListResponse.getCompanyProfile().getAddress().isEmpty()) {
                addressView.setVisibility(View.VISIBLE);
                // The address is parsed as HTML, so markup in the stored value is rendered as
                // formatting rather than shown literally.
                address.setText(Html.fromHtml(appUserListResponse.getCompanyProfile().getAddress()));
            }
            if (appUserListResponse.getCompanyProfile().getWhatsApp() != null && !appUserListResponse.getCompanyProfile().getWhatsApp().isEmpty()) {
                whatsappView.setVisibility(View.VISIBLE);
                whatsappNumber.setText(appUserListResponse.getCompanyProfile().getWhatsApp());
            }
            if (appUserListResponse.getCompanyProfile().getWebsite() != null && !appUserListResponse.getCompanyProfile().getWebsite().isEmpty()) {
                websiteView.setVisibility(View.VISIBLE);
                UtilMethods.INSTANCE.setTextViewHTML(getActivity(), website, "<a href=http://" + appUserListResponse.getCompanyProfile().getWebsite() + ">Open Website</a>");
            }
            if (appUserListResponse.getCompanyProfile().getFacebook() != null && !appUserListResponse.getCompanyProfile().getFacebook().isEmpty()) {
                facebookView.setVisibility(View.VISIBLE);
                UtilMethods.INSTANCE.setTextViewHTML(getActivity(), facebbokLink, "<a href=http://" + appUserListResponse.getCompanyProfile().getFacebook() + ">Follow Us</a>");
            }
            if (appUserListResponse.getCompanyProfile().getTwitter() != null && !appUserListResponse.getCompanyProfile().getTwitter().isEmpty()) {
                twitterView.setVisibility(View.VISIBLE);
                // Twitter and Instagram values are used as given, with no scheme added, so the
                // stored value must already be a full link.
                UtilMethods.INSTANCE.setTextViewHTML(getActivity(), twitterLink, "<a href=" + appUserListResponse.getCompanyProfile().getTwitter() + ">Follow Us</a>");

            }
            if (appUserListResponse.getCompanyProfile().getInstagram() != null && !appUserListResponse.getCompanyProfile().getInstagram().isEmpty()) {
                instagramView.setVisibility(View.VISIBLE);
                UtilMethods.INSTANCE.setTextViewHTML(getActivity(), instaLink, "<a href=" + appUserListResponse.getCompanyProfile().getInstagram() + ">Follow Us</a>");
            }
        }
    }
        /**
         * Builds a dialog with no buttons from the mobile_tollfree layout. viewGroup is passed to
         * inflate only as a parent for layout parameters, and with attachToRoot false the dialog
         * view is not added to it. The transparent window background lets the layout's own
         * background replace the default dialog frame.
         */
        public void OpenMobileDialog()
    {
            ViewGroup viewGroup = view.findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_tollfree, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
    }
    /**
     * Same steps as OpenMobileDialog; only the inflated layout, dth_tollfree, differs.
     */
    public void OpenDTHDialog()
    {
            ViewGroup viewGroup = view.findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dth_tollfree, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
    }
    /**
     * Shares a plain-text message made of the company address, a recommendation line and the store
     * link, letting the user pick a target app from a chooser.
     */
    private void shareIt() {
        //sharing implementation here
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // The StrictMode method is looked up by reflection because it is not part of the
                // public SDK; any lookup or invoke failure is only printed, and sharing continues.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try{

            // Reads the cached profile rather than the one from getDetail. If it is missing,
            // getCompanyProfile() is dereferenced on null, the outer catch only prints the
            // exception, and no chooser appears.
            AppUserListResponse appUserListResponse = new Gson().fromJson(UtilMethods.INSTANCE.getCompanyProfile(getActivity()), AppUserListResponse.class);
            // Both branches build identical intents, so the API-level split does not change what
            // is sent.
            if (Build.VERSION.SDK_INT >= 24) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // String concatenation turns a null address into the text "null" at the start of
                // the message.
                String sAux = appUserListResponse.getCompanyProfile().getAddress() + "\n\nLet me recommend you this application\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.melvevia.rupayrechargenew" + "\n\n";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                // createChooser forces the app picker every time, even if the user has set a
                // default app for sharing text.
                startActivity(Intent.createChooser(sendIntent, "choose one"));
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String sAux = appUserListResponse.getCompanyProfile().getAddress() + "\n\nLet me recommend you this application\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.melvevia.rupayrechargenew" + "\n\n";
                share.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(share, "choose one"));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
