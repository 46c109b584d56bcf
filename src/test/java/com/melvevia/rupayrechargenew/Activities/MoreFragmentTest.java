/*
 * Robolectric tests for the more tab of Dashboard_new. Each test gets a RechargeApp whose backend
 * can be set up before the dashboard starts, and the app is stopped after the test. The more
 * helper clicks the tab and returns the fragment view shown in R.id.frame. The tests read its
 * contact fields, click its actions and check the dialogs and started intents, once online and
 * once with no network.
 */
package com.melvevia.rupayrechargenew.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.Dashboard_new;
import com.melvevia.rupayrechargenew.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.RechargeApp;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    private final RechargeApp app = new RechargeApp();

    /**
     * An instance field initializer may throw only checked exceptions that every constructor
     * declares, so this constructor declares Exception for creating RechargeApp.
     */
    public MoreFragmentTest() throws Exception {
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private static String text(View more, int id) {
        return ((TextView) more.findViewById(id)).getText().toString();
    }

    private static View more(Dashboard_new dashboard) {
        dashboard.findViewById(R.id.ll_more).performClick();
        // Fragment commits run later, so without this call findFragmentById on the frame could
        // still return null.
        dashboard.getFragmentManager().executePendingTransactions();
        return dashboard.getFragmentManager().findFragmentById(R.id.frame).getView();
    }

    @Test
    public void moreShowsTheCompanyContactsAndItsActions() {
        // Set before the dashboard starts so its profile load sees a twitter entry. The wait for
        // twitterView to show then marks the profile as loaded.
        app.backend.setCompanyProfile("twitter", "https://twitter.example/rupay");
        Dashboard_new dashboard = app.dashboard();
        View more = more(dashboard);
        Ui.waitFor(() -> more.findViewById(R.id.twitterView).getVisibility() == View.VISIBLE);

        assertEquals("9000000100", text(more, R.id.customerCareNumber));
        assertEquals("care@rupayrecharge.example", text(more, R.id.customerCareEmail));
        assertEquals("Rupay Recharge, 1 MG Road, New Delhi", text(more, R.id.address));
        assertEquals(View.GONE, more.findViewById(R.id.whatsappView).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.paymentInqueryView).getVisibility());
        // Reads the link spans over the first 12 characters of the website text, and the first
        // span must carry the site URL.
        URLSpan[] website = ((Spanned) ((TextView) more.findViewById(R.id.website)).getText()).getSpans(0, 12, URLSpan.class);
        assertEquals("http://rupayrecharge.example", website[0].getURL());

        more.findViewById(R.id.Mobiletollfree).performClick();
        assertTrue(Ui.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mobile Toll-Free"));
        more.findViewById(R.id.DTHtollfree).performClick();
        assertTrue(Ui.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "DTH Toll-Free"));

        more.findViewById(R.id.Share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("<b>Rupay Recharge</b>, 1 MG Road"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.melvevia.rupayrechargenew"));

        more.findViewById(R.id.playstorelink).performClick();
        assertEquals("market://details?id=com.melvevia.rupayrechargenew",
                shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineMoreShowsTheCachedProfileAndTheNetworkError() {
        Dashboard_new dashboard = app.dashboard();
        // Waits until the dashboard has stored a company profile, then removes the network so the
        // more tab must fall back to the stored one.
        Ui.waitFor(() -> com.melvevia.rupayrechargenew.Util.UtilMethods.INSTANCE.getCompanyProfile(dashboard) != null);
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        View more = more(dashboard);

        assertEquals("9000000100", text(more, R.id.customerCareNumber));
        assertEquals(dashboard.getString(R.string.err_msg_network), RechargeApp.sweetAlert().getContentText());
    }
}
