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
import android.webkit.WebView;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.Activities.CreateUserActivity;
import com.melvevia.rupayrechargenew.Activities.RechargeActivity;
import com.melvevia.rupayrechargenew.Fragments.ProfileDashboard;
import com.melvevia.rupayrechargenew.Login.LoginActivity;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;
import com.melvevia.rupayrechargenew.Util.UtilMethods;
import com.melvevia.rupayrechargenew.usefull.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private static String text(Dashboard_new dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheUserBalanceAndServices() {
        Dashboard_new dashboard = app.dashboard();
        Ui.waitFor(() -> text(dashboard, R.id.balance).contains("1000")
                && text(dashboard, R.id.badgesNotification).equals("1")
                && UtilMethods.INSTANCE.getCompanyProfile(dashboard) != null);

        assertEquals("Asha Verma (Retailer)", text(dashboard, R.id.tv_userdetail));
        assertEquals(" ₹. 1000", text(dashboard, R.id.balance));
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);
        assertEquals(9, grid.getAdapter().getItemCount());
        Ui.waitFor(() -> text(dashboard, R.id.todaysExpected).equals("1000"));
        ViewPager banners = dashboard.findViewById(R.id.pager);
        Ui.waitFor(() -> banners.getAdapter() != null);
        assertEquals(1, banners.getAdapter().getCount());
        WebView news = dashboard.findViewById(R.id.News);
        Ui.waitFor(() -> shadowOf(news).getLastLoadData().data.contains("0.2% commission"));
        Preferences cache = new Preferences(dashboard);
        Ui.waitFor(() -> cache.getString(ApplicationConstant.INSTANCE.commissionPref) != null
                && cache.getString(ApplicationConstant.INSTANCE.walletTypePref) != null);
    }

    @Test
    public void gridOpensAnActiveServiceAndRefusesAnInactiveOne() {
        app.backend.getUser("9000000001").services.put(2, false);
        Dashboard_new dashboard = app.dashboard();
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Prepaid", opened.getStringExtra("Recharge"));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(dashboard.getString(R.string.NotAuthorized), RechargeApp.sweetAlert().getContentText());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        Dashboard_new dashboard = app.dashboard();

        dashboard.findViewById(R.id.ll_logout).performClick();
        SweetAlertDialog confirm = RechargeApp.sweetAlert();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertNull(UtilMethods.INSTANCE.getLoginPref(dashboard));
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        Ui.waitFor(() -> app.backend.getUser("9000000001").session == null);
    }

    @Test
    public void withoutNetworkTheDashboardShowsTheNetworkError() {
        Dashboard_new dashboard = app.dashboard();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowDialog.reset();

        dashboard.findViewById(R.id.refresh).performClick();

        assertEquals(dashboard.getString(R.string.err_msg_network), RechargeApp.sweetAlert().getContentText());
    }

    @Test
    public void aDistributorReachesItsServicesFromHomeAndSeesItsProfile() {
        Dashboard_new dashboard = app.dashboard("9000000002");
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 2000);
        for (String service : new String[]{"Fund Request", "Pending Fund Orders", "Users"})
            assertTrue(service, Ui.shows(grid, service));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals("Create User"))
                grid.getChildAt(i).performClick();
        }
        CreateUserActivity create = app.start(CreateUserActivity.class, shadowOf(dashboard).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.et_name)).setText("Meena Stores");
        ((EditText) create.findViewById(R.id.et_number)).setText("98765");
        create.findViewById(R.id.bt_submit).performClick();
        assertEquals(SweetAlertDialog.ERROR_TYPE, RechargeApp.sweetAlert().getAlerType());
        ((EditText) create.findViewById(R.id.et_number)).setText("9876543210");
        create.findViewById(R.id.bt_submit).performClick();
        Ui.waitFor(() -> app.backend.getUser("9876543210") != null);
        assertEquals("9000000002", app.backend.getUser("9876543210").parentID);

        dashboard.findViewById(R.id.profiles).performClick();
        Ui.waitFor(() -> dashboard.getFragmentManager().findFragmentById(R.id.frame) instanceof ProfileDashboard);
        View profile = dashboard.getFragmentManager().findFragmentById(R.id.frame).getView();
        assertEquals("Role: Distributor", ((ListView) profile.findViewById(R.id.list)).getAdapter().getItem(2));
        assertEquals(View.GONE, profile.findViewById(R.id.empty).getVisibility());
    }
}
