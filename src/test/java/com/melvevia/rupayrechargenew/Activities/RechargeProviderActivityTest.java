/*
 * Drives a DTH recharge from start to finish under Robolectric. The dashboard's third grid cell
 * opens the provider screen, which refuses to recharge until an operator is chosen. The operator
 * comes from the ListScreen it starts for a result, and the test hands that result back by hand. A
 * confirmed recharge then reaches the backend that RechargeApp runs, which is stopped in tearDown.
 */
package com.melvevia.rupayrechargenew.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.Dashboard_new;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.ListScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import testutil.RechargeApp;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class RechargeProviderActivityTest {

    private final RechargeApp app = new RechargeApp();

    public RechargeProviderActivityTest() throws Exception {
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void dthIsPaidThroughTheChosenProvider() {
        Dashboard_new dashboard = app.dashboard();
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);
        // Position 2 is the DTH cell; the intent it starts carries from=dth, and the test launches
        // that activity itself with app.start.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("dth", intent.getStringExtra("from"));
        RechargeProviderActivity dth = app.start(RechargeProviderActivity.class, intent);
        assertEquals("Dth Payment", ((TextView) dth.findViewById(R.id.title)).getText().toString());

        dth.findViewById(R.id.bt_recharge).performClick();
        assertEquals("Please select Operator", RechargeApp.sweetAlert().getContentText());

        dth.findViewById(R.id.tv_operator).performClick();
        // Robolectric only records the operator picker's intent, so the test starts ListScreen
        // with it and later passes its result code and intent back through receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(dth).getNextStartedActivityForResult();
        ListScreen providers = app.start(ListScreen.class, started.intent);
        ListView list = providers.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        // Clicking the single provider row makes ListScreen set the result that is delivered on
        // the next step.
        list.performItemClick(null, 0, 0);
        shadowOf(dth).receiveResult(started.intent, shadowOf(providers).getResultCode(), shadowOf(providers).getResultIntent());
        ((EditText) dth.findViewById(R.id.et_number)).setText("1234567890");
        ((EditText) dth.findViewById(R.id.et_amount)).setText("300");
        dth.findViewById(R.id.bt_recharge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Ui.waitFor(RechargeApp::succeeded);

        assertEquals("21", app.backend.getRecharges().get(0).get("oid").getAsString());
        // BigDecimal.equals also compares scale, so the balance must come back with exactly two
        // decimal places.
        assertEquals(new BigDecimal("709.00"), app.backend.getUser("9000000001").balance);
    }
}
