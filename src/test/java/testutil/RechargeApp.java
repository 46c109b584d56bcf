package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.melvevia.rupayrechargenew.Dashboard_new;
import com.melvevia.rupayrechargenew.Login.LoginActivity;
import com.melvevia.rupayrechargenew.R;
import com.melvevia.rupayrechargenew.Util.ApplicationConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.RechargeBackend;

/** The recharge app against its backend stand-in on loopback, logged in through the login screen. */
public final class RechargeApp {

    public final RechargeBackend backend = RechargeBackend.demo();
    private final List<ActivityController<?>> started = new ArrayList<>();

    public RechargeApp() throws Exception {
        ApplicationConstant.INSTANCE.baseUrl = backend.start(0);
    }

    /** Ends the activities the test started (they leave the EventBus) and the stand-in. */
    public void stop() {
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        backend.stop();
    }

    /** Starts the activity as the app would, up to resumed. */
    public <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Logs in with the demo user; @return the login screen, finished or showing an error */
    public LoginActivity login(String userId, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_userId)).setText(userId);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        Ui.waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return login;
    }

    /** Logs the demo retailer in, waits for the number list, and opens the dashboard as the login does. */
    public Dashboard_new dashboard() {
        return dashboard("9000000001", "secret");
    }

    public Dashboard_new dashboard(String userId, String password) {
        LoginActivity login = login(userId, password);
        Intent next = shadowOf(login).getNextStartedActivity();
        shadowOf(login).getNextStartedActivityForResult();
        Ui.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, 0)
                .contains(ApplicationConstant.INSTANCE.numberListPref));
        Dashboard_new dashboard = start(Dashboard_new.class, next);
        Ui.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, 0)
                .contains(ApplicationConstant.INSTANCE.opTypesPref)
                && ((RecyclerView) dashboard.findViewById(R.id.rechargeRecyclerView)).getAdapter() != null);
        return dashboard;
    }

    /** @return the newest SweetAlert dialog */
    public static SweetAlertDialog sweetAlert() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** @return whether the newest dialog is a SweetAlert success */
    public static boolean succeeded() {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && sweetAlert().getAlerType() == SweetAlertDialog.SUCCESS_TYPE;
    }
}
