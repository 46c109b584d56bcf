/*
 * Robolectric tests for the device-change screen. Each test starts a local HTTP backend, points
 * the screen at it through the "aeps.baseUrl" system property and puts agent credentials in the
 * SessionManager session. Scanning starts an RD service activity for a result. That activity's
 * answer depends on the static RdServiceActivity.pluggedSerial, and the test feeds it back to the
 * screen. Outcomes are read from dialogs, snackbar text and the backend's stored serial. tearDown
 * clears the property and pluggedSerial, because both are global and would otherwise carry over
 * into the next test.
 */
package org.briradex.aepslib.Aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.briradex.aepslib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import maha.SessionManager;
import standin.AepsBackend;
import standin.RdServiceActivity;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceRegisterActivityTest {

    private final AepsBackend backend = new AepsBackend().addAgent("AG1", "secret", null);
    private ChangeDeviceRegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        // The URL that start returns becomes the screen's base URL through the system property, so
        // the screen's requests reach this backend instead of a remote host.
        System.setProperty("aeps.baseUrl", backend.start(0));
        Bundle session = new Bundle();
        session.putString("UserId", "AG1");
        session.putString("secretKey", "secret");
        // The session is filled before the activity is built, so the screen starts with agent AG1
        // and its secret.
        SessionManager.getInstance().start(session);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked straight away.
        activity = Robolectric.buildActivity(ChangeDeviceRegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("aeps.baseUrl");
        // pluggedSerial is static and would otherwise stay set for later tests, where a null value
        // stands for no device plugged in.
        RdServiceActivity.pluggedSerial = null;
    }

    /**
     * Selects the last spinner entry equal to make and leaves the selection unchanged if none
     * matches. The looper is idled because the spinner posts its item-selected callback to the
     * main thread.
     */
    private void select(String make) {
        Spinner spinner = activity.findViewById(R.id.deviceName);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (make.equals(spinner.getItemAtPosition(i)))
                spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the make, scans it through its RD service app and hands the app's answer back. */
    private void scan(String make, String rdPackage, int requestCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = rdPackage;
        // Registering a package under this name lets the screen find the RD app.
        // missingRdAppOffersItsStorePage skips this step, so the screen offers a download instead.
        shadowOf(activity.getPackageManager()).installPackage(info);
        select(make);
        activity.findViewById(R.id.ll_scanDevice).performClick();

        // This takes the launch intent the scan produced. The three asserts pin the INFO action,
        // the make's RD package and the request code the screen uses for that make.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("in.gov.uidai.rdservice.fp.INFO", started.intent.getAction());
        assertEquals(rdPackage, started.intent.getPackage());
        assertEquals(requestCode, started.requestCode);
        // Runs the RD activity on a copy of the launch intent, then hands its result code and data
        // to the screen through receiveResult, which delivers them to onActivityResult.
        ShadowActivity rdApp = shadowOf(Robolectric.buildActivity(RdServiceActivity.class,
                new Intent(started.intent)).setup().get());
        shadowOf(activity).receiveResult(started.intent, rdApp.getResultCode(), rdApp.getResultIntent());
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private boolean snackbar(String text) {
        // Pending UI posts are run first so a snackbar created by the last click is already in the
        // view tree.
        shadowOf(Looper.getMainLooper()).idle();
        return Ui.shows(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void eachMakeIsScannedAndTheChangeRegistered() {
        // Columns are make label, RD package, request code and expected model text. For example,
        // Tatvik must launch com.tatvik.bio.tmf20 with request code 9 and fill the model field
        // with "TATVIK.TATVIK".
        String[][] makes = {{"Mantra", "com.mantra.rdservice", "5", "MANTRA.MSIPL"},
                {"Morpho", "com.scl.rdservice", "6", "Morpho.SmartChip"},
                {"Tatvik", "com.tatvik.bio.tmf20", "9", "TATVIK.TATVIK"},
                {"Startek", "com.acpl.registersdk", "10", "STARTEK.ACPL"}};
        for (String[] make : makes) {
            // Each pass needs a new screen because the previous pass ended it with btn_verify.
            // Resetting ShadowDialog keeps getLatestDialog from returning the last pass's result
            // dialog.
            setUpFresh();
            RdServiceActivity.pluggedSerial = "SN-" + make[0];
            scan(make[0], make[1], Integer.parseInt(make[2]));
            assertEquals(make[0], "SN-" + make[0], text(R.id.edit_deviceSerialNo));
            assertEquals(make[3], text(R.id.edit_deviceModelNo));

            activity.findViewById(R.id.btn_changeDevice).performClick();
            // The backend answer arrives on another thread, so the looper is pumped until a dialog
            // with a tv_title view is showing. Any earlier dialog that lacks that view keeps the
            // wait going.
            Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
            android.app.Dialog result = ShadowDialog.getLatestDialog();
            assertTrue(Ui.shows(result.getWindow().getDecorView(), "Your device updated successfully!"));
            assertEquals("SN-" + make[0], backend.getDeviceSerialNo("AG1"));
            result.findViewById(R.id.btn_verify).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    private void setUpFresh() {
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(ChangeDeviceRegisterActivity.class).setup().get();
    }

    @Test
    public void scanWithoutMakeAsksForOne() {
        // The "Select" entry is chosen so that scanning runs with no make picked, which must only
        // show the "Select Device!" snackbar.
        select("Select");
        activity.findViewById(R.id.ll_scanDevice).performClick();

        assertTrue(snackbar("Select Device!"));
    }

    @Test
    public void emptyDeviceInfoAsksToConnectTheDevice() {
        // pluggedSerial is still null here, so the RD app answers without a device. The screen
        // then asks for the Mantra device and leaves the serial field empty.
        scan("Mantra", "com.mantra.rdservice", 5);

        assertTrue(snackbar("Please connect your Mantra Device And Try Again!"));
        assertEquals("", text(R.id.edit_deviceSerialNo));
    }

    @Test
    public void missingRdAppOffersItsStorePage() {
        select("Startek");
        activity.findViewById(R.id.ll_scanDevice).performClick();

        // No RD package was installed, so the click shows an AlertDialog. Its positive button must
        // open the Play Store page for the Startek package com.acpl.registersdk.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Ui.shows(dialog.getWindow().getDecorView(), "Startek RD Services Not Found.Click OK to Download Now."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.acpl.registersdk", store.getDataString());
    }

    @Test
    public void refusedChangeShowsTheBackendMessage() {
        // An empty session bundle drops UserId and secretKey, so the backend refuses the change.
        // Unlike the success path, btn_verify then leaves the screen open.
        SessionManager.getInstance().start(new Bundle());
        RdServiceActivity.pluggedSerial = "SN-1";
        scan("Morpho", "com.scl.rdservice", 6);
        activity.findViewById(R.id.btn_changeDevice).performClick();

        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        android.app.Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(Ui.shows(result.getWindow().getDecorView(), "Failed"));
        assertTrue(Ui.shows(result.getWindow().getDecorView(), "Invalid agent credentials"));
        result.findViewById(R.id.btn_verify).performClick();
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void failedCallShowsConnectionProblem() {
        // Nothing listens on loopback port 1, so the connection is refused and the screen must
        // show its connection-problem text.
        System.setProperty("aeps.baseUrl", "http://127.0.0.1:1/AEPS/");
        RdServiceActivity.pluggedSerial = "SN-1";
        scan("Mantra", "com.mantra.rdservice", 5);
        activity.findViewById(R.id.btn_changeDevice).performClick();

        Ui.waitFor(() -> Ui.shows(activity.getWindow().getDecorView(), "Connection Problem.Please try again later."));
    }

    /** Without the setting, the agent's credentials go to the AEPS backend over HTTPS. */
    @Test
    public void theChangeGoesToTheBackendOverHttps() {
        // With the property cleared, the screen falls back to its built-in URL.
        System.clearProperty("aeps.baseUrl");
        List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (!uri.getScheme().startsWith("http"))
                    return Collections.singletonList(Proxy.NO_PROXY);
                asked.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            RdServiceActivity.pluggedSerial = "SN-1";
            scan("Mantra", "com.mantra.rdservice", 5);
            activity.findViewById(R.id.btn_changeDevice).performClick();

            Ui.waitFor(() -> Ui.shows(activity.getWindow().getDecorView(), "Connection Problem.Please try again later."));
            assertEquals("https://uat.payments.example/", asked.get(0).toString());
        } finally {
            // The default ProxySelector is JVM-wide, so it is restored even when the test fails.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void crossAndBackCloseTheScreen() {
        activity.findViewById(R.id.cross).performClick();
        assertTrue(activity.isFinishing());

        // A new screen is needed because the cross click already finished the first one, and the
        // back press must be shown to finish a screen on its own.
        setUpFresh();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
