/*
 * Robolectric tests for RechargeActivity as reached from the dashboard's service grid. open clicks
 * a grid item and starts the activity with the intent that click produced. type, confirm and pick
 * act as a user would on the number field, the confirmation dialog and the list screens. The tests
 * then check fields, alerts and what app.backend recorded: each recharge's account and oid, and
 * the user's balance.
 */
package com.melvevia.rupayrechargenew.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvevia.rupayrechargenew.Dashboard_new;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.ListScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import testutil.RechargeApp;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private final RechargeApp app = new RechargeApp();
    private Dashboard_new dashboard;

    public RechargeActivityTest() throws Exception {
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens the grid's service at that position as Home does. */
    private RechargeActivity open(int position) {
        // The dashboard is created once per test and reused, so a second open in the same test
        // starts from the same dashboard and backend state.
        if (dashboard == null)
            dashboard = app.dashboard();
        RecyclerView grid = dashboard.findViewById(R.id.rechargeRecyclerView);
        // The tests use position 0 for the prepaid recharge and position 1 for the postpaid bill
        // payment.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        RechargeActivity recharge = app.start(RechargeActivity.class, intent);
        // The wait ends once the recent list has an adapter or any dialog exists, so either
        // outcome ends it. An earlier dialog in the same test also counts.
        Ui.waitFor(() -> ((RecyclerView) recharge.findViewById(R.id.recyclerView)).getAdapter() != null
                || ShadowDialog.getLatestDialog() != null);
        return recharge;
    }

    /** Types the number as a user does: the first four digits, then the rest. */
    private static void type(Activity activity, String number) {
        EditText field = activity.findViewById(R.id.et_number);
        // This makes two separate text changes: the field first holds the four-digit prefix, for
        // example 9810, and then the whole number 9810123456.
        field.setText(number.substring(0, 4));
        field.append(number.substring(4));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Confirms the recharge dialog and waits for the backend's answer. */
    private static SweetAlertDialog confirm(Activity activity) {
        // After this click, the positive button of the dialog that opens is pressed. That dialog
        // is the confirmation, or the PIN dialog where the user needs a PIN.
        activity.findViewById(R.id.bt_recharge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the request and its callback can proceed before
        // the wait for the SweetAlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the list screen the activity asked for, picks the line and hands the answer back. */
    private void pick(Activity activity, Class<? extends Activity> list, String line) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(list.getName(), started.intent.getComponent().getClassName());
        Activity screen = app.start(list, started.intent);
        ListView lines = screen.findViewById(R.id.list);
        for (int i = 0; i < lines.getCount(); i++) {
            // Every row equal to the line is clicked. If none matches, nothing is clicked and the
            // screen's current result is handed back.
            if (line.equals(lines.getItemAtPosition(i)))
                lines.performItemClick(null, i, i);
        }
        // Robolectric does not pass results between activities by itself, so the list screen's
        // result code and intent are fed back here.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void prepaidRechargeFindsTheOperatorFromTheNumberAndLowersTheBalance() {
        // Typing the number alone fills in the operator and circle. The 299 recharge must then
        // succeed, and the alert text is the failure message.
        RechargeActivity recharge = open(0);
        type(recharge, "9810123456");
        assertEquals("Airtel", text(recharge, R.id.tv_operator));
        assertEquals("Delhi NCR", text(recharge, R.id.tv_circle));
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("299");

        SweetAlertDialog done = confirm(recharge);

        assertEquals(done.getContentText(), SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
        List<JsonObject> recharges = app.backend.getRecharges();
        assertEquals(1, recharges.size());
        assertEquals("9810123456", recharges.get(0).get("account").getAsString());
        assertEquals("1", recharges.get(0).get("oid").getAsString());
        // This is user 9000000001's balance after the 299 recharge. The number field is emptied,
        // and the dashboard's balance text must show the same figure.
        assertEquals(new BigDecimal("706.98"), app.backend.getUser("9000000001").balance);
        assertEquals("", text(recharge, R.id.et_number));
        Ui.waitFor(() -> text(dashboard, R.id.balance).contains("706.98"));
    }

    @Test
    public void operatorAndCircleArePickedFromTheirLists() {
        // Here the operator and circle come from ListScreen and SelectZoneOption, not from the
        // number.
        RechargeActivity recharge = open(0);
        recharge.findViewById(R.id.operatorView).performClick();
        pick(recharge, ListScreen.class, "Jio");
        assertEquals("Jio", text(recharge, R.id.tv_operator));

        recharge.findViewById(R.id.tv_circle).performClick();
        pick(recharge, SelectZoneOption.class, "Mumbai");
        assertEquals("Mumbai", text(recharge, R.id.tv_circle));

        ((EditText) recharge.findViewById(R.id.et_number)).setText("7021000000");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("50");
        confirm(recharge);
        // The oid follows the operator picked from the list: 2 for Jio, against 1 for the Airtel
        // found in the prepaid test.
        assertEquals("2", app.backend.getRecharges().get(0).get("oid").getAsString());
    }

    @Test
    public void postpaidBillIsPaidToTheListedOperator() {
        // Position 1 shows a bill payment button and hides the circle, so only the operator is
        // picked.
        RechargeActivity recharge = open(1);
        assertEquals("Bill Payment", text(recharge, R.id.bt_recharge));
        assertEquals(View.GONE, recharge.findViewById(R.id.tv_circle).getVisibility());
        recharge.findViewById(R.id.operatorView).performClick();
        pick(recharge, ListScreen.class, "Airtel Postpaid");
        ((EditText) recharge.findViewById(R.id.et_number)).setText("9810123456");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("750");

        confirm(recharge);

        // Airtel Postpaid is sent with oid 11, and the 750 bill leaves user 9000000001 with
        // 253.75.
        assertEquals("11", app.backend.getRecharges().get(0).get("oid").getAsString());
        assertEquals(new BigDecimal("253.75"), app.backend.getUser("9000000001").balance);
    }

    @Test
    public void recentRechargesAndHistoryShowTodaysRecharges() {
        // One recharge of 100 is made first, and the second open reuses the dashboard and must
        // list it.
        RechargeActivity first = open(0);
        type(first, "9810123456");
        ((EditText) first.findViewById(R.id.et_amount)).setText("100");
        confirm(first);

        RechargeActivity again = open(0);
        // open's wait may already be met by the earlier success alert, so the list adapter is
        // waited for again here.
        Ui.waitFor(() -> ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        again.findViewById(R.id.viewMore).performClick();
        Intent history = shadowOf(again).getNextStartedActivity();
        RechargeHistory screen = app.start(RechargeHistory.class, history);
        Ui.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void chosenPlanFillsTheAmount() {
        RechargeActivity recharge = open(0);
        type(recharge, "9810123456");

        // Browse plans opens an AlertDialog holding two plans for the Airtel and Delhi NCR found
        // from the number. The first plan fills the amount and the plan text.
        recharge.findViewById(R.id.tv_browse_plan).performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog plans = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, plans.getListView().getCount());
        plans.getListView().performItemClick(null, 0, 0);

        assertEquals("299", text(recharge, R.id.et_amount));
        assertEquals("1.5GB/day, unlimited calls", text(recharge, R.id.noticePlan));
    }

    @Test
    public void chosenROfferFillsAmountAndDescription() {
        RechargeActivity recharge = open(0);
        type(recharge, "9810123456");

        // The roffer list also opens an AlertDialog, and its first entry fills the amount and the
        // desc field.
        recharge.findViewById(R.id.tv_roffer_plan).performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        assertEquals("179", text(recharge, R.id.et_amount));
        assertEquals("2GB, unlimited calls, 28 days (special)", text(recharge, R.id.desc));
    }

    /**
     * Clicks recharge and reads the SweetAlertDialog that the checks show at once, before any
     * confirmation dialog.
     */
    private static String error(Activity activity) {
        activity.findViewById(R.id.bt_recharge).performClick();
        return RechargeApp.sweetAlert().getContentText();
    }

    @Test
    public void checksStopARechargeBeforeItIsSent() {
        // A Jio pick in an earlier RechargeActivity must not carry over, so a number of no known
        // series still leaves no operator.
        RechargeActivity earlier = open(0);
        earlier.findViewById(R.id.operatorView).performClick();
        pick(earlier, ListScreen.class, "Jio");

        RechargeActivity recharge = open(0);
        type(recharge, "9999000000");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("100");
        assertEquals("Please select Operator", error(recharge));
        // a number of no known series after one of Airtel's
        type(recharge, "9810123456");
        // An operator found from one number is cleared when the number changes to one of no known
        // series.
        type(recharge, "9999000000");
        assertEquals("Please select Operator", error(recharge));
        assertEquals("", text(recharge, R.id.tv_operator));
        // Jio picked from the list, then a number of no known series
        recharge.findViewById(R.id.operatorView).performClick();
        pick(recharge, ListScreen.class, "Jio");
        // An operator picked from the list survives a number of no known series, so the
        // confirmation names Jio.
        type(recharge, "9999000000");
        recharge.findViewById(R.id.bt_recharge).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirmation.findViewById(android.R.id.message)).getText().toString().endsWith("Operator : Jio"));
        confirmation.dismiss();
        // Airtel found for a prepaid number, then postpaid
        type(recharge, "9810123456");
        // Switching to postpaid drops the Airtel found for the prepaid number, even when the same
        // number is set again.
        recharge.findViewById(R.id.radio_postpaid).performClick();
        ((EditText) recharge.findViewById(R.id.et_number)).setText("9810123456");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("100");
        assertEquals("Please select Operator", error(recharge));
        recharge.findViewById(R.id.radio_prepaid).performClick();
        type(recharge, "9999000000");

        recharge.findViewById(R.id.tv_browse_plan).performClick();
        // Browsing plans with no operator and circle shows this alert instead of a plan list.
        assertEquals("Please select Operator and Circle both", RechargeApp.sweetAlert().getContentText());

        recharge.findViewById(R.id.operatorView).performClick();
        pick(recharge, ListScreen.class, "Airtel");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("");
        assertEquals("Please Enter Amount", error(recharge));

        ((EditText) recharge.findViewById(R.id.et_amount)).setText("5");
        recharge.findViewById(R.id.bt_recharge).performClick();
        // The amount and number checks write into inline error fields, not an alert. Here 5 is
        // below the 10.0 lower bound that the message names.
        assertEquals("Enter Amount between 10.0 to 5000.0", text(recharge, R.id.Amounterror));

        ((EditText) recharge.findViewById(R.id.et_number)).setText("98101");
        recharge.findViewById(R.id.bt_recharge).performClick();
        assertEquals("Number should be 10 digit", text(recharge, R.id.MobileNoError));

        ((EditText) recharge.findViewById(R.id.et_number)).setText("9810123456");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("100");
        // With no active network, the error comes only after the confirmation dialog, and no
        // recharge reaches the backend.
        shadowOf((ConnectivityManager) recharge.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(recharge.getString(R.string.err_msg_network), confirm(recharge).getContentText());
        assertTrue(app.backend.getRecharges().isEmpty());
    }

    @Test
    public void refusedRechargesShowTheBackendMessage() {
        // With a PIN required, clicking recharge opens a PIN AlertDialog instead of the
        // confirmation.
        app.backend.getUser("9000000001").doubleFactor = true;
        app.backend.getUser("9000000001").pin = "4321";
        RechargeActivity recharge = open(0);
        type(recharge, "9810123456");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("1500");
        recharge.findViewById(R.id.bt_recharge).performClick();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        // Even with the right PIN, 1500 is refused, and the backend's message appears in the
        // alert.
        Ui.first(pin.getWindow().getDecorView(), EditText.class).setText("4321");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("Insufficient balance", RechargeApp.sweetAlert().getContentText());

        ((EditText) recharge.findViewById(R.id.et_amount)).setText("100");
        // This time confirm presses the PIN dialog's button without typing into it, and the
        // backend's Invalid PIN answer is shown.
        assertEquals("Invalid PIN", confirm(recharge).getContentText());
        assertTrue(app.backend.getRecharges().isEmpty());
    }

    /** The phone book with one contact, as the contacts provider answers. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Registered under the contacts authority, so the activity's contact lookups land here. A
         * query whose path starts with /data/phones gets one formatted number, and any other query
         * gets the row for contact 7.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Written with a country code, spaces, brackets and a dash, so the test checks
                // that the activity cleans it to 9810123456.
                phones.addRow(new Object[]{"+91 (981) 012-3456"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{"7", "1", "Meera"});
            return contact;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void numberPickedFromContactsIsCleanedAndItsOperatorFound() {
        // Must be in place before the picker's result makes the activity query contacts.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        RechargeActivity recharge = open(0);

        recharge.findViewById(R.id.iv_phone_book).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(recharge).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Hands back contact 7's URI as the picker would, and PhoneBook answers the lookups that
        // follow.
        shadowOf(recharge).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        // The formatted +91 number arrives as ten digits, along with the contact's name and the
        // operator found from its series.
        assertEquals("9810123456", text(recharge, R.id.et_number));
        assertEquals("Meera", text(recharge, R.id.tv_name));
        assertEquals("Airtel", text(recharge, R.id.tv_operator));
    }
}
