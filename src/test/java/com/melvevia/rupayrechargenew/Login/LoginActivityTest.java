/*
 * Tests login against the backend that RechargeApp runs. A correct password stores the response
 * JSON as the login preference and finishes into the dashboard. A wrong password shows the
 * server's message and stores nothing. A stored login skips the form on the next launch. Each test
 * stops its app in tearDown.
 */
package com.melvevia.rupayrechargenew.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.melvevia.rupayrechargenew.Dashboard_new;
import com.melvevia.rupayrechargenew.Login.dto.LoginResponse;
import com.melvevia.rupayrechargenew.Util.UtilMethods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.RechargeApp;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final RechargeApp app = new RechargeApp();

    public LoginActivityTest() throws Exception {
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void loginStoresTheSessionAndOpensTheDashboard() {
        LoginActivity login = app.login("9000000001", "secret");

        assertTrue(login.isFinishing());
        assertEquals(Dashboard_new.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The preference holds the LoginResponse as JSON, so Gson reads it back to check the
        // outlet name and role ID 3.
        LoginResponse stored = new Gson().fromJson(UtilMethods.INSTANCE.getLoginPref(login), LoginResponse.class);
        assertEquals("Asha Mobile Point", stored.getData().getOutletName());
        assertEquals("3", stored.getData().getRoleID());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = app.login("9000000001", "wrong");

        assertFalse(login.isFinishing());
        assertEquals("Invalid User Id or Password", RechargeApp.sweetAlert().getContentText());
        assertNull(UtilMethods.INSTANCE.getLoginPref(login));
    }

    @Test
    public void storedLoginOpensTheDashboardAtOnce() {
        app.login("9000000001", "secret");

        // setup runs the launch lifecycle, during which the stored login sends the screen straight
        // on to the dashboard.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(again.isFinishing());
        assertEquals(Dashboard_new.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
