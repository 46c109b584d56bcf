/*
 * Checks the dashboard against the backend that RechargeApp runs. It covers what the dashboard
 * shows after login, how its service grid opens or refuses a service, logout, a lost network, and
 * a distributor creating a retailer whose fund request it later sees. Robolectric only records the
 * activities a click starts, so the tests launch each next screen themselves from that recorded
 * intent. Ui.waitFor polls until replies that arrive in the background reach the views. Each test
 * builds its own RechargeApp and stops it in tearDown.
 */
package com.melvevia.rupayrechargenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.Activities.CreateUserActivity;
import com.melvevia.rupayrechargenew.Activities.FundOrderPendingActivity;
import com.melvevia.rupayrechargenew.Activities.PaymentRequest;
import com.melvevia.rupayrechargenew.Activities.RechargeActivity;
import com.melvevia.rupayrechargenew.Fragments.ProfileDashboard;
import com.melvevia.rupayrechargenew.Fragments.ReportFragment;
import com.melvevia.rupayrechargenew.Login.LoginActivity;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import testutil.RechargeApp;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final RechargeApp app = new RechargeApp();

    public DashboardTest() throws Exception {
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Reads a view's current text by id; it throws ClassCastException if the id is not a TextView.
     */
    private static String text(Dashboard_new dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void aRetailerWithoutServicesIsNotAskedForThemOverAndOver() {
        app.backend.getUser("9000000001").services.clear();
        LoginActivity login = app.login("9000000001", "secret");
        app.start(Dashboard_new.class, shadowOf(login).getNextStartedActivity());
        // the dashboard asks twice, Home twice and once more for the services it lacks
        Ui.waitFor(() -> app.backend.calls.getOrDefault("GetOpTypes", 0) >= 5);
        // After the fifth call, one more second of wall time passes so any further GetOpTypes
        // request would be counted before the exact check.
        long end = System.currentTimeMillis() + 1000;
        Ui.waitFor(() -> System.currentTimeMillis() > end);

        // calls maps endpoint names to how often the backend received them.
        assertEquals(5, (int) app.backend.calls.get("GetOpTypes"));
    }

    @Test
    public void dashboardShowsTheUserBalanceAndServices() {
        Dashboard_new dashboard = app.dashboard();
        // Balance, badge count and company profile come from separate replies, so all three are
        // awaited together.
        Ui.waitFor(() -> text(dashboard, R.id.balance).contains("1000")
                && text(dashboard, R.id.badgesNotification).equals("1")
                && UtilMethods.INSTANCE.getCompanyProfile(dashboard) != null);

        assertEquals("Asha Verma (Retailer)", text(dashboard, R.id.tv_userdetail));
        // The leading space and the "₹." prefix are part of the expected text.
        assertEquals(" ₹. 1000", text(dashboard, R.id.balance));
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);
        assertEquals(9, grid.getAdapter().getItemCount());
        Ui.waitFor(() -> text(dashboard, R.id.todaysExpected).equals("1000"));
        ViewPager banners = dashboard.findViewById(R.id.pager);
        Ui.waitFor(() -> banners.getAdapter() != null);
        assertEquals(1, banners.getAdapter().getCount());
        WebView news = dashboard.findViewById(R.id.News);
        // The news arrives through loadData, which the WebView shadow records for inspection.
        Ui.waitFor(() -> shadowOf(news).getLastLoadData().data.contains("0.2% commission"));
        Preferences cache = new Preferences(dashboard);
        Ui.waitFor(() -> cache.getString(ApplicationConstant.INSTANCE.commissionPref) != null
                && cache.getString(ApplicationConstant.INSTANCE.walletTypePref) != null);
    }

    @Test
    public void gridOpensAnActiveServiceAndRefusesAnInactiveOne() {
        // With service 2 switched off, the cell at position 1 must open nothing and show
        // NotAuthorized, while position 0 still opens RechargeActivity.
        app.backend.getUser("9000000001").services.put(2, false);
        Dashboard_new dashboard = app.dashboard();
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Prepaid", opened.getStringExtra("Recharge"));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A null next intent proves the click started no activity.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(dashboard.getString(R.string.NotAuthorized), RechargeApp.sweetAlert().getContentText());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        Dashboard_new dashboard = app.dashboard();

        logout(dashboard);

        // The stored login is cleared at once, but the backend's session is cleared by a later
        // request, hence the wait.
        assertNull(UtilMethods.INSTANCE.getLoginPref(dashboard));
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        Ui.waitFor(() -> app.backend.getUser("9000000001").session == null);
    }

    @Test
    public void withoutNetworkTheDashboardShowsTheNetworkError() {
        Dashboard_new dashboard = app.dashboard();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the refresh fail its connectivity check; resetting
        // ShadowDialog ensures the alert read afterwards comes from the refresh.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowDialog.reset();

        dashboard.findViewById(R.id.refresh).performClick();

        assertEquals(dashboard.getString(R.string.err_msg_network), RechargeApp.sweetAlert().getContentText());
    }

    /** @return the grid's cell that shows this text */
    private static View cell(RecyclerView grid, String text) {
        // Only children that are currently laid out are searched, so a cell scrolled off screen is
        // not found. Every child is assumed to be a TextView, and the AssertionError names the
        // missing text.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(text))
                return grid.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    /** Scrolls Home and its grid to their ends, once the banner's dots above them are laid out; @return the grid */
    private static RecyclerView scrollToTheEnd(Dashboard_new dashboard) {
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);
        // A non-zero height on image_count shows that layout has run; scrolling earlier would work
        // on unmeasured views.
        Ui.waitFor(() -> dashboard.findViewById(R.id.image_count).getHeight() > 0);
        ScrollView home = Ui.first(dashboard.findViewById(R.id.frame), ScrollView.class);
        // Without smooth scrolling, fullScroll jumps straight to the end instead of animating.
        home.setSmoothScrollingEnabled(false);
        home.fullScroll(View.FOCUS_DOWN);
        // scrollToPosition only requests the scroll, so the next line waits until the last
        // position has a bound view holder.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        Ui.waitFor(() -> grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null);
        return grid;
    }

    private static void logout(Dashboard_new dashboard) {
        dashboard.findViewById(R.id.ll_logout).performClick();
        // The confirm button comes from the SweetAlert library's own R, not the app's.
        RechargeApp.sweetAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aDistributorReachesItsServicesFromHomeAndSeesItsProfile() {
        Dashboard_new dashboard = app.dashboard("9000000002", "secret");
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);
        // The distributor sees 12 services, against 9 for a retailer.
        assertEquals(12, grid.getAdapter().getItemCount());
        Ui.waitFor(() -> Ui.shows(grid, "Fund Request"));
        // on a 360x640 dp screen Home scrolls its last entry clear of the support button
        scrollToTheEnd(dashboard);
        int[] users = new int[2], fab = new int[2];
        cell(grid, "Users").getLocationInWindow(users);
        dashboard.findViewById(R.id.fab).getLocationInWindow(fab);
        // Index 1 holds the y coordinate, so the bottom of the Users cell must be at or above the
        // top of the floating button.
        assertTrue(users[1] + cell(grid, "Users").getHeight() <= fab[1]);
        cell(grid, "Create User").performClick();
        CreateUserActivity create = app.start(CreateUserActivity.class, shadowOf(dashboard).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.et_name)).setText("Meena Stores");
        ((EditText) create.findViewById(R.id.et_number)).setText("98765");
        // A 5-digit number is rejected with an error alert before any user is created.
        create.findViewById(R.id.bt_submit).performClick();
        assertEquals(SweetAlertDialog.ERROR_TYPE, RechargeApp.sweetAlert().getAlerType());
        ((EditText) create.findViewById(R.id.et_number)).setText("9876543210");
        create.findViewById(R.id.bt_submit).performClick();
        Ui.waitFor(RechargeApp::succeeded);
        assertEquals("9000000002", app.backend.getUser("9876543210").parentID);
        // The greedy ".*password " removes everything up to the last "password " on that line; for
        // example, "... your password abc12" becomes "abc12".
        String password = RechargeApp.sweetAlert().getContentText().replaceAll(".*password ", "");
        logout(dashboard);

        // the new user logs in with that password, sees its services and asks its distributor for funds
        Dashboard_new retailer = app.dashboard("9876543210", password);
        // The newly created retailer gets 8 services.
        assertEquals(8, ((RecyclerView) retailer.findViewById(R.id.rechargeRecyclerView)).getAdapter().getItemCount());
        retailer.findViewById(R.id.ll_Report).performClick();
        Ui.waitFor(() -> retailer.getFragmentManager().findFragmentById(R.id.frame) instanceof ReportFragment);
        cell(Ui.first(retailer.findViewById(R.id.frame), RecyclerView.class), "Fund Request").performClick();
        PaymentRequest request = app.start(PaymentRequest.class, shadowOf(retailer).getNextStartedActivity());
        ((EditText) request.findViewById(R.id.et_amount)).setText("500");
        ((EditText) request.findViewById(R.id.et_bank)).setText("State Bank");
        request.findViewById(R.id.bt_submit).performClick();
        Ui.waitFor(RechargeApp::succeeded);
        logout(retailer);

        Dashboard_new distributor = app.dashboard("9000000002", "secret");
        cell(scrollToTheEnd(distributor), "Pending Fund Orders").performClick();
        FundOrderPendingActivity pending = app.start(FundOrderPendingActivity.class,
                shadowOf(distributor).getNextStartedActivity());
        ListView orders = pending.findViewById(R.id.list);
        Ui.waitFor(() -> orders.getCount() == 1);
        // Each pending order's toString lists the user and the amount on separate lines.
        assertTrue(orders.getItemAtPosition(0).toString().contains("User: 9876543210\nAmount: 500"));

        distributor.findViewById(R.id.profiles).performClick();
        Ui.waitFor(() -> distributor.getFragmentManager().findFragmentById(R.id.frame) instanceof ProfileDashboard);
        View profile = distributor.getFragmentManager().findFragmentById(R.id.frame).getView();
        // The third row of the profile list holds the role.
        assertEquals("Role: Distributor", ((ListView) profile.findViewById(R.id.list)).getAdapter().getItem(2));
        assertEquals(View.GONE, profile.findViewById(R.id.empty).getVisibility());
    }
}
