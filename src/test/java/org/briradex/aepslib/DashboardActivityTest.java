/*
 * Robolectric tests that run dashboard transactions end to end against a local backend. The
 * backend holds agent AG1 and customer 999999990019 with a balance of 1000.00. The dashboard is
 * launched with the agent's credentials as intent extras, and the customer number is typed in
 * during setUp. Each transaction is expected to finish the activity with RESULT_OK. The result's
 * Response extra holds a JSON array whose first element must agree with the StatusCode and Message
 * extras.
 */
package org.briradex.aepslib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.briradex.aepslib.Aeps.ChangeDeviceRegisterActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import standin.AepsBackend;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * The agent is given a device serial here, and the customer starts with 1000.00, which the
     * withdrawal tests count down from.
     */
    private final AepsBackend backend = new AepsBackend()
            .addAgent("AG1", "secret", "MFS100-0001")
            .addCustomer("999999990019", "1000.00");
    private DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("aeps.baseUrl", backend.start(0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra("saltKey", "salt").putExtra("secretKey", "secret").putExtra("BcId", "BC1")
                .putExtra("UserId", "AG1").putExtra("bcEmailId", "a@b.in").putExtra("Phone1", "9000000001")
                .putExtra("cpid", "");
        activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_customerNo)).setText("999999990019");
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("aeps.baseUrl");
    }

    /**
     * Types the amount, clicks the button and pumps the looper until the activity finishes. It
     * then returns the first Response element with the TransactionType extra copied in, so each
     * test asserts on one object.
     */
    private JSONObject run(int button, String amount) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_amount)).setText(amount);
        activity.findViewById(button).performClick();
        Ui.waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        JSONObject first = new org.json.JSONArray(result.getStringExtra("Response")).getJSONObject(0);
        assertEquals(first.getString("StatusCode"), result.getStringExtra("StatusCode"));
        assertEquals(first.getString("Message"), result.getStringExtra("Message"));
        first.put("TransactionType", result.getStringExtra("TransactionType"));
        return first;
    }

    @Test
    public void balanceEnquiryHandsBackTheBalance() throws Exception {
        JSONObject answer = run(R.id.btn_balanceEnquiry, "");

        assertEquals("BalanceInquiryActivity", answer.getString("TransactionType"));
        assertEquals("001", answer.getString("StatusCode"));
        assertEquals("1000.00", answer.getString("Balance_Details"));
        assertEquals("999999990019", answer.getString("CustNo"));
    }

    @Test
    public void withdrawalLowersTheBalance() throws Exception {
        JSONObject answer = run(R.id.btn_withdrawal, "300");

        assertEquals("001", answer.getString("StatusCode"));
        assertEquals("300", answer.getString("Amount"));
        // 1000.00 minus 300 leaves 700.00. BigDecimal.equals also compares scale, so the expected
        // value is written with two decimals.
        assertEquals(new BigDecimal("700.00"), backend.getBalance("999999990019"));
    }

    @Test
    public void withdrawalPastTheBalanceIsRefused() throws Exception {
        // 1000.01 is one hundredth over the balance, so the backend answers "009" and the balance
        // stays at 1000.00.
        JSONObject answer = run(R.id.btn_withdrawal, "1000.01");

        assertEquals("009", answer.getString("StatusCode"));
        assertEquals("Insufficient balance", answer.getString("Message"));
        assertEquals(new BigDecimal("1000.00"), backend.getBalance("999999990019"));
    }

    @Test
    public void failedCallShowsConnectionProblem() {
        // Loopback port 1 refuses the connection, so the balance enquiry fails and must show the
        // connection-problem text.
        System.setProperty("aeps.baseUrl", "http://127.0.0.1:1/AEPS/");
        activity.findViewById(R.id.btn_balanceEnquiry).performClick();

        Ui.waitFor(() -> Ui.shows(activity.getWindow().getDecorView(), "Connection Problem.Please try again later."));
    }

    @Test
    public void opensChangeDevice() {
        activity.findViewById(R.id.ll_changeDevice).performClick();

        assertEquals(ChangeDeviceRegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
