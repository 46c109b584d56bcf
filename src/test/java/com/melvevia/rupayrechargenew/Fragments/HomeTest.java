/*
 * Tests the Home fragment. It checks banner paging after Home comes back from a back-stack swap,
 * and opening the AEPS library screen against an AepsBackend. It also checks how onActivityResult
 * turns AEPS and FingPay results into alerts or a receipt that can be shared. setUp starts the
 * AEPS backend and publishes its URL in aeps.baseUrl before building the dashboard. tearDown stops
 * it and clears the property before stopping the app.
 */
package com.melvevia.rupayrechargenew.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melvevia.rupayrechargenew.Dashboard_new;
import com.melvevia.rupayrechargenew.R;

import org.briradex.aepslib.DashboardActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.AepsBackend;
import testutil.RechargeApp;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final RechargeApp app = new RechargeApp();
    /**
     * One agent with its device, and customer 999999990019 holding 1000.00; the balance enquiry
     * test expects that amount back.
     */
    private final AepsBackend aeps = new AepsBackend().addAgent("AG1", "secret", "MFS100-0001")
            .addCustomer("999999990019", "1000.00");
    private Dashboard_new dashboard;
    private Home home;

    public HomeTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        // The base URL that start returns is published before the dashboard is built.
        System.setProperty("aeps.baseUrl", aeps.start(0));
        dashboard = app.dashboard();
        // Right after login the frame holds Home.
        home = (Home) dashboard.getFragmentManager().findFragmentById(R.id.frame);
    }

    @After
    public void tearDown() {
        aeps.stop();
        System.clearProperty("aeps.baseUrl");
        app.stop();
    }

    /** Lays the view out on a phone-sized screen, as the device does before it draws. */
    private static void layOut(View view) {
        // A fixed 320x480 layout gives the RecyclerView view holders to click and gives the
        // receipt view a size.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);
    }

    /**
     * Builds the extras the AEPS screen returns, always with status 001 and message "done".
     */
    private static Intent aepsResult(String type, String response) {
        return new Intent().putExtra("TransactionType", type).putExtra("Response", response)
                .putExtra("StatusCode", "001").putExtra("Message", "done");
    }

    /**
     * Builds one JSON transaction record. extra is inserted before the closing brace, so it must
     * start with a comma; for example, item("001", ",\"Amount\":\"300\"") ends with
     * "Stan_no":"1001","Amount":"300"}.
     */
    private static String item(String code, String extra) {
        return "{\"Message\":\"Done\",\"StatusCode\":\"" + code + "\",\"RRN\":\"61001\",\"CustNo\":\"999999990019\","
                + "\"bankmessage\":\"Approved\",\"Stan_no\":\"1001\"" + extra + "}";
    }

    /** Coming back to Home from a screen it swapped in, its banners still step once every two seconds. */
    @Test
    public void bannersStepOnceEveryTwoSecondsAfterComingBackToHome() {
        app.backend.addBanner("http://127.0.0.1/banner2.png");
        app.backend.addBanner("http://127.0.0.1/banner3.png");
        Ui.waitFor(() -> ((ViewPager) home.getView().findViewById(R.id.pager)).getAdapter() != null);
        FragmentManager fragments = dashboard.getFragmentManager();
        // Swaps in a blank fragment on the back stack and pops it at once, the same path as
        // returning to Home from a screen it replaced.
        fragments.beginTransaction().replace(R.id.frame, new Fragment()).addToBackStack("Dmr").commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();

        ViewPager pager = home.getView().findViewById(R.id.pager);
        Ui.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        int before = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // With 3 banners, one 2000 ms step moves the page forward by one and wraps; for example, 2
        // becomes (2+1)%3 = 0.
        assertEquals((before + 1) % 3, pager.getCurrentItem());
    }

    @Test
    public void aepsServiceOpensTheAepsScreensAndShowsTheirBalance() {
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);
        layOut(grid);
        // Position 8 is the AEPS cell; it starts the library screen for a result once its data has
        // arrived, hence the wait.
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        Ui.waitFor(() -> shadowOf(dashboard).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(DashboardActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("AG1", started.intent.getStringExtra("UserId"));
        assertEquals("BC1", started.intent.getStringExtra("BcId"));

        DashboardActivity screen = app.start(DashboardActivity.class, started.intent);
        ((EditText) screen.findViewById(org.briradex.aepslib.R.id.edit_customerNo)).setText("999999990019");
        screen.findViewById(org.briradex.aepslib.R.id.btn_balanceEnquiry).performClick();
        Ui.waitFor(screen::isFinishing);
        // The library screen finishes after its enquiry; reset ensures the alert checked next
        // comes from the delivered result.
        ShadowDialog.reset();
        shadowOf(dashboard).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        SweetAlertDialog shown = RechargeApp.sweetAlert();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, shown.getAlerType());
        assertTrue(shown.getContentText().contains("Balance :1000.00"));
    }

    @Test
    public void aepsResultsShowByStatusAndType() {
        ShadowDialog.reset();
        home.onActivityResult(0, Activity.RESULT_OK, aepsResult("BalanceInquiryActivity",
                "[" + item("001", ",\"Balance_Details\":\"250.00\"") + "]"));
        assertTrue(RechargeApp.sweetAlert().getContentText().contains("Balance :250.00"));

        ShadowDialog.reset();
        home.onActivityResult(0, Activity.RESULT_OK, aepsResult("CashWithdrawalActivity",
                "[" + item("001", ",\"Amount\":\"300\"") + "]"));
        assertTrue(RechargeApp.sweetAlert().getContentText().contains("Amount :300"));

        ShadowDialog.reset();
        // Successful results without Balance_Details or Amount, and a response that is not JSON,
        // must show no dialog.
        home.onActivityResult(0, Activity.RESULT_OK, aepsResult("BalanceInquiryActivity", "[" + item("001", "") + "]"));
        home.onActivityResult(0, Activity.RESULT_OK, aepsResult("CashWithdrawalActivity", "[" + item("001", "") + "]"));
        home.onActivityResult(0, Activity.RESULT_OK, aepsResult("CashWithdrawalActivity", "not json"));
        assertNull(ShadowDialog.getLatestDialog());

        // Any status other than 001 shows an error alert.
        home.onActivityResult(0, Activity.RESULT_OK, aepsResult("CashWithdrawalActivity", "[" + item("009", "") + "]"));
        assertEquals(SweetAlertDialog.ERROR_TYPE, RechargeApp.sweetAlert().getAlerType());
    }

    @Test
    public void fingPayBalanceShowsAndAReceiptIsShared() {
        // Request code 5 carries FingPay results; TRANS_TYPE 4 is read as a balance enquiry and
        // shows BALANCE_AMOUNT.
        home.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("MESSAGE", "Success").putExtra("RRN", "71001")
                .putExtra("TRANS_TYPE", 4).putExtra("BALANCE_AMOUNT", 512.5).putExtra("TRANS_STATUS", true));
        assertTrue(RechargeApp.sweetAlert().getContentText().contains("Balance :512.5"));

        // TRANS_TYPE 2 with an amount opens a receipt dialog that shows the RRN and "Cash
        // Withdrawal".
        home.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("MESSAGE", "Success").putExtra("RRN", "71002")
                .putExtra("TRANS_TYPE", 2).putExtra("TRANS_AMOUNT", 200.0).putExtra("TRANS_STATUS", true));
        Dialog receipt = ShadowDialog.getLatestDialog();
        assertTrue(Ui.shows(receipt.getWindow().getDecorView(), "71002"));
        assertTrue(Ui.shows(receipt.getWindow().getDecorView(), "Cash Withdrawal"));
        // The receipt is laid out so its views have a size before print turns it into an image.
        layOut(receipt.getWindow().getDecorView());
        receipt.findViewById(R.id.print).performClick();

        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        // The chooser wraps the share intent, whose stream must point to a non-empty PNG file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
