/*
 * Walks from login into the dashboard and prints each screen. The backend URL reaches the app
 * through the recharge.baseUrl property, and the backend is stopped in finally even if a step
 * throws.
 */
package com.melvevia.rupayrechargenew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvevia.rupayrechargenew.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.RechargeBackend;
import testutil.Ui;

/**
 * Starts the app in Robolectric against the recharge backend stand-in: the launcher, a login with
 * the stand-in's demo user, then the dashboard; prints what each screen shows. Run it with
 * mvn -B -ntp test -Dtest=StartApp (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        RechargeBackend backend = RechargeBackend.demo();
        // The property is set before LoginActivity is built so the app talks to this backend.
        System.setProperty("recharge.baseUrl", backend.start(0));
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            print("Login screen", login);
            ((EditText) login.findViewById(R.id.et_userId)).setText("9000000001");
            ((EditText) login.findViewById(R.id.et_password)).setText("secret");
            login.findViewById(R.id.bt_login).performClick();
            // The login reply arrives in the background; the activity finishing marks that the
            // dashboard intent was started.
            Ui.waitFor(login::isFinishing);
            Intent next = shadowOf(login).getNextStartedActivity();
            Dashboard_new dashboard = Robolectric.buildActivity(Dashboard_new.class, next).setup().get();
            // Non-empty balance text is taken as the sign that the dashboard's data has loaded.
            Ui.waitFor(() -> ((TextView) dashboard.findViewById(R.id.balance)).getText().length() > 0);
            print("Dashboard", dashboard);
        } finally {
            backend.stop();
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first; a view that is not VISIBLE is skipped together with its
     * children. A TextView prints its text, or its hint in brackets when the text is empty, so
     * empty EditText fields still show what they ask for.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        else if (view instanceof TextView && ((TextView) view).getHint() != null)
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
