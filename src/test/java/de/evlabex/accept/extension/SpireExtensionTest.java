/*
 * Exercises SpireExtension end to end under Robolectric. setUp serves a device configuration from
 * an AcceptBackend, initialises AcceptSDK against it and adds the extension, and a TerminalLink
 * supplies a terminal that reports serial 12345678 and firmware 1.2.3. Tests log in first, because
 * the configuration is fetched at login. They then take the extension's controller and connect it,
 * and assert on the events collected in heard, the files and restarts the terminal records, and
 * what the firmware check and download tasks report. The firmware tests depend on order:
 * checkFirmware sets what the backend offers, and downloadFirmware fetches it afterwards.
 */
package de.evlabex.accept.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.evlabex.accept.extension.refactor.DownloadFirmwareAsync;
import de.evlabex.accept.extension.refactor.FirmwareVersionCheckAsyncTask;
import de.evlabex.accept.extension.thyron.SpireBluetoothDevice;
import de.evlabex.accept.extension.thyron.ThyronController;
import de.evlabex.accept.extension.thyron.ThyronPreferences;
import de.evlabex.accept.extension.thyron.hardware.DeviceHwState;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.CNPDevice;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;
import de.evlabex.accept.sdk.cnp.observer.CNPListener;
import de.evlabex.accept.sdk.cnp.observer.ProcessResult;
import de.evlabex.accept.sdk.cnp.observer.ProcessState;
import de.evlabex.accept.sdk.cnp.observer.TerminalEvent;
import de.evlabex.accept.sdk.extensions.ExtensionEvent;
import de.evlabex.accept.sdk.extensions.PaymentFlowController;
import de.evlabex.accept.sdk.model.TerminalInfo;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AcceptBackend;
import testutil.TerminalLink;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class SpireExtensionTest {

    /**
     * Keyed by file name. A LinkedHashMap keeps insertion order, and that is the order the tests
     * expect both in the preferences and on the terminal. Both terminal_BT.cfg and
     * terminal_USB.cfg are offered, yet only the BT content arrives, and it arrives under the name
     * terminal.cfg.
     */
    private final Map<String, byte[]> config = new LinkedHashMap<>();
    /**
     * JUnit creates a fresh test instance for every test, so each test gets its own backend,
     * config map and heard list.
     */
    private final AcceptBackend backend = new AcceptBackend().addUser("anna", "secret").setUserData(AcceptBackend.demoUserData());
    /**
     * Each entry is one listener callback written as text, such as "adapter CONNECTING" or
     * "established true". Tests compare the whole list, so the order of callbacks matters.
     */
    private final List<String> heard = new ArrayList<>();
    private SpireExtension extension;
    private TerminalLink link;

    @Before
    public void setUp() throws Exception {
        // Security.addProvider returns -1 and changes nothing when a provider of the same name is
        // already installed, so calling it before every test is harmless.
        Security.addProvider(new BouncyCastleProvider());
        // the preferences are a process-wide singleton; each test is a new install
        ReflectionHelpers.setStaticField(ThyronPreferences.class, "mInstance", null);
        config.put("iccapp.cfg", "ICC applications".getBytes(StandardCharsets.UTF_8));
        // A 1500-byte body, which aFileOfWholeChunksIsSentInThoseChunks replaces with 2048 bytes.
        // The tests compare it byte for byte after it has passed through the preferences and the
        // terminal.
        config.put("terminal_BT.cfg", new byte[1500]);
        config.put("terminal_USB.cfg", "usb".getBytes(StandardCharsets.UTF_8));
        // Version 3 is what loginDownloadsTheTerminalConfiguration expects the preferences to
        // report. A test that changes the map calls this again before logging in, as
        // aFileOfWholeChunksIsSentInThoseChunks does.
        backend.setDeviceConfiguration(3, config);
        AcceptSDK.init(RuntimeEnvironment.getApplication(), backend.start(0), "demo-client", "demo-secret");
        extension = new SpireExtension(RuntimeEnvironment.getApplication());
        AcceptSDK.addExtension(extension);
        // The serial 12345678 and firmware 1.2.3 are what the connect and firmware tests assert
        // against. The link's device and socket are what connect() and
        // extensionEventOneDisconnectsTheTerminal use.
        link = new TerminalLink(12345678, "1.2.3");
    }

    @After
    public void tearDown() {
        // Guards tests that never ask for a controller, such as
        // loginDownloadsTheTerminalConfiguration. The controller is destroyed before the backend
        // stops.
        if (AcceptSDK.getCNPController() != null)
            AcceptSDK.getCNPController().destroy(true);
        backend.stop();
    }

    private void login() throws Exception {
        // Stays null until the callback runs, so the wait can tell an answer not yet given from a
        // failed login, which the assertion then rejects.
        AtomicReference<Boolean> done = new AtomicReference<>();
        AcceptSDK.login("anna", "secret", (result, nothing) -> done.set(result.isSuccess()));
        Ui.waitFor(() -> done.get() != null);
        assertTrue(done.get());
    }

    private ThyronController controller() {
        // Both flags are false here, whereas the USB tests ask with true, true. The cast on return
        // relies on the extension handing out a ThyronController.
        CNPController<?> controller = AcceptSDK.getCNPController("SpireExtension", false, false);
        controller.setCNPListener(new CNPListener() {
            public void onAdapterEvent(AdapterEvent event) {
                // Adapter codes are turned into DeviceHwState names, giving entries such as
                // adapter CONNECTING and adapter CONNECTED.
                heard.add("adapter " + DeviceHwState.valueOf(event.getCode()));
            }

            public void onTerminalEvent(TerminalEvent event) {
                heard.add("terminal " + event.getMessage());
            }

            public void onConnectionStarted() {
                heard.add("started");
            }

            // restartRequired is true on the first connect, which pushes the configuration, and
            // false on a later one, as connectReadsTheTerminalAndPushesItsConfigurationOnce
            // asserts.
            public void onConnectionEstablished(boolean restartRequired) {
                heard.add("established " + restartRequired);
            }

            public void onProcessStarted() {
            }

            public void onProcessUpdate(ProcessState state) {
            }

            public void onProcessFinished(ProcessResult result, Exception errorException) {
            }
        }, false);
        return (ThyronController) controller;
    }

    private void connect(ThyronController controller) {
        // Runs the tasks already queued on the main looper first. Events from earlier steps are
        // then delivered before heard is cleared, and are not counted for this connection.
        shadowOf(Looper.getMainLooper()).idle();
        heard.clear();
        controller.connectAndConfigure(new SpireBluetoothDevice(link.device, TerminalLink.ADDRESS), null);
        // Ends on the first established entry whatever its flag, so callers read the flag from the
        // last entry of heard.
        Ui.waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("established")));
    }

    @Test
    public void loginDownloadsTheTerminalConfiguration() throws Exception {
        login();

        ThyronPreferences prefs = ThyronPreferences.getInstance(RuntimeEnvironment.getApplication());
        // 3 is the version handed to setDeviceConfiguration in setUp.
        assertEquals(3, prefs.getThyronConfVerionFromBC());
        // Only two names appear: the BT variant is stored as terminal.cfg, and the USB variant is
        // absent.
        assertEquals(Arrays.asList("iccapp.cfg", "terminal.cfg"), Arrays.asList(prefs.getConfigFiles()));
        // The BT body is written to the app's files directory as thyron_terminal.cfg and compared
        // there byte for byte.
        assertArrayEquals(new byte[1500], Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "thyron_terminal.cfg").toPath()));
    }

    @Test
    public void controllerListsBoundAndLastConnectedDevices() throws Exception {
        login();
        ThyronController controller = controller();

        List<? extends CNPDevice<?>> bound = controller.getBoundDevices();
        // One bound device at the terminal's address. No connection has been made yet, so the last
        // connected device is still null.
        assertEquals(1, bound.size());
        assertEquals(TerminalLink.ADDRESS, bound.get(0).getAddress());
        assertNull(controller.getLastConnectedDevice());
        connect(controller);
        assertEquals(TerminalLink.ADDRESS, controller.getLastConnectedDevice().getAddress());
    }

    @Test
    public void connectReadsTheTerminalAndPushesItsConfigurationOnce() throws Exception {
        login();
        ThyronController controller = controller();

        connect(controller);
        // The expected order for a first connect: two adapter states, then started, then
        // established with a restart required because the configuration was pushed.
        assertEquals(Arrays.asList("adapter CONNECTING", "adapter CONNECTED", "started", "established true"), heard);
        assertEquals("12345678", AcceptSDK.getTerminalInfo().serialNumber);
        assertEquals("1.2.3", AcceptSDK.getTerminalInfo().firmwareVersion);
        // The terminal holds the files in the order they were pushed, under their terminal names,
        // and was restarted once to take them.
        assertEquals(Arrays.asList("iccapp.cfg", "terminal.cfg"), new ArrayList<>(link.terminal.getFiles().keySet()));
        assertArrayEquals(new byte[1500], link.terminal.getFiles().get("terminal.cfg"));
        assertEquals(1, link.terminal.getRestarts());

        // A second connect with the same configuration version pushes nothing. The restart count
        // stays at 1, and established reports false.
        connect(controller);
        assertEquals("established false", heard.get(heard.size() - 1));
        assertEquals(1, link.terminal.getRestarts());
    }

    @Test
    public void aFileOfWholeChunksIsSentInThoseChunks() throws Exception {
        // 2048 bytes instead of 1500, a size the test name treats as whole chunks, so the transfer
        // ends on a full chunk. The bytes must still arrive intact, with a restart.
        config.put("terminal_BT.cfg", new byte[2048]);
        backend.setDeviceConfiguration(3, config);
        login();

        connect(controller());
        assertEquals("established true", heard.get(heard.size() - 1));
        assertArrayEquals(new byte[2048], link.terminal.getFiles().get("terminal.cfg"));
    }

    @Test
    public void firmwareCheckComparesTheTerminalWithTheBackend() throws Exception {
        login();
        ThyronController controller = controller();
        connect(controller);

        // Terminal 1.2.3 against an offer of 1.3.0 gives available. The same version gives not
        // needed. No offer at all gives the configure error EMV_CONFIGURATION_INVALID.
        assertEquals("available", checkFirmware(controller, "1.3.0"));
        assertEquals("not needed", checkFirmware(controller, "1.2.3"));
        assertEquals("error EMV_CONFIGURATION_INVALID", checkFirmware(controller, null));
        // a terminal whose version is shorter than the new one's first part
        AcceptSDK.setTerminalInfo(new TerminalInfo("12345678", "1.9", "Spire", "Spire"));
        // The terminal info is replaced directly. 1.9 against 2026.1 must come out as available,
        // even though the terminal's whole string is shorter than 2026.
        assertEquals("available", checkFirmware(controller, "2026.1"));
    }

    /** The backend offers the firmware image of that version, zipped; @return what the check says */
    private String checkFirmware(ThyronController controller, String version) throws Exception {
        // A null version offers no firmware. Otherwise the zip holds the version followed by a
        // line "image", so the downloaded bytes show which version arrived. Each call overwrites
        // the backend's offer, which downloadFirmware later fetches.
        backend.setFirmware(version, version == null ? null : zip(version + "\nimage"));
        AtomicReference<String> outcome = new AtomicReference<>();
        // Exactly one of the three callbacks is expected to set outcome, and that value is what
        // the helper returns.
        new FirmwareVersionCheckAsyncTask(controller, new PaymentFlowController.FirmwareUpdateListener() {
            public void onConfigureError(PaymentFlowController.Error error, String message) {
                outcome.set("error " + error);
            }

            public void onFirmwareUpdateNotNeeded() {
                outcome.set("not needed");
            }

            public void onFirmwareUpdateAvailable() {
                outcome.set("available");
            }
        }).execute();
        Ui.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    private static byte[] zip(String image) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A single entry named spire.bin. theFirmwareTheCheckFindsIsDownloaded expects this
            // entry's content, not the zip, to end up in the boot file.
            zip.putNextEntry(new ZipEntry("spire.bin"));
            // ISO-8859-1 maps each character of these ASCII strings to one byte, and the boot file
            // is read back with the same charset.
            zip.write(image.getBytes(StandardCharsets.ISO_8859_1));
        }
        return bytes.toByteArray();
    }

    /** Runs DownloadFirmwareAsync; @return the progress state or the error message it reports */
    private String downloadFirmware() {
        AtomicReference<String> outcome = new AtomicReference<>();
        new DownloadFirmwareAsync(RuntimeEnvironment.getApplication(), new PaymentFlowController.ConfigureListener() {
            public void onConfigureError(PaymentFlowController.Error error, String message) {
                outcome.set(message);
            }

            public void onConfigurationInProgress(PaymentFlowController.ConfigProgressState state, Object data) {
                // Progress is reported by the state's name and errors by their message. The helper
                // returns whatever outcome holds when the wait ends.
                outcome.set(state.name());
            }
        }).execute();
        Ui.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    /**
     * The file the downloaded image is written to. aDownloadedFirmwareIsInstalledAtTheNextConnect
     * expects it gone after the next connect, and aFirmwareTheTerminalRefusesIsAConfigureError
     * fills it by hand.
     */
    private final File boot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "thyron_boot");

    @Test
    public void theFirmwareTheCheckFindsIsDownloaded() throws Exception {
        login();
        ThyronController controller = controller();
        connect(controller);

        assertEquals("not needed", checkFirmware(controller, "1.2.3"));
        // The download follows the last check: after not needed, it fails with Firmware is empty.
        assertEquals("Firmware is empty", downloadFirmware());
        assertEquals("available", checkFirmware(controller, "1.3.0"));
        // After an available check, the download completes and unpacks spire.bin into the boot
        // file.
        assertEquals("FW_DOWNLOAD_COMPLETED", downloadFirmware());
        assertEquals("1.3.0\nimage", new String(Files.readAllBytes(boot.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void aFirmwareDownloadThatIsNoZipFails() throws Exception {
        login();
        ThyronController controller = controller();
        connect(controller);

        assertEquals("available", checkFirmware(controller, "1.3.0"));
        // The offer is swapped after the check, and the download then reports a zip error. So the
        // download fetches the backend's bytes anew rather than reusing what the check saw.
        backend.setFirmware("1.3.0", "1.3.0".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("Failed to open the zipped configuration file", downloadFirmware());
    }

    @Test
    public void aDownloadedFirmwareIsInstalledAtTheNextConnect() throws Exception {
        login();
        ThyronController controller = controller();
        connect(controller);
        checkFirmware(controller, "1.3.0");
        downloadFirmware();

        // Connecting with a boot file present installs it. Restarts go from 1 to 2, established
        // reports true, and the file is deleted.
        connect(controller);
        assertEquals("established true", heard.get(heard.size() - 1));
        assertEquals(2, link.terminal.getRestarts());
        assertFalse(boot.exists());
        // Only a further connect reads the terminal's new version, 1.3.0. After that, the check
        // finds nothing newer.
        connect(controller);
        assertEquals("1.3.0", AcceptSDK.getTerminalInfo().firmwareVersion);
        assertEquals("not needed", checkFirmware(controller, "1.3.0"));
    }

    @Test
    public void aFirmwareTheTerminalRefusesIsAConfigureError() throws Exception {
        login();
        ThyronController controller = controller();
        connect(controller);
        // Puts content that is not firmware where a download would have written it.
        Files.write(boot.toPath(), "not a firmware".getBytes(StandardCharsets.ISO_8859_1));
        heard.clear();

        // Called directly rather than through connect(), because the wait here is for the
        // terminal's refusal message, not for an established event. The restart count stays at 1.
        controller.connectAndConfigure(new SpireBluetoothDevice(link.device, TerminalLink.ADDRESS), null);
        Ui.waitFor(() -> heard.contains("terminal The terminal refused boot: UNABLE_TO_SAVE"));
        assertEquals(1, link.terminal.getRestarts());
    }

    @Test
    public void extensionEventOneDisconnectsTheTerminal() throws Exception {
        login();
        ThyronController controller = controller();
        connect(controller);

        assertTrue(link.socket.isConnected());
        // Code 1 is handled by the extension itself and closes the terminal's socket.
        extension.onExtensionEvent(ExtensionEvent.withCode(1));

        assertFalse(link.socket.isConnected());
    }
}
