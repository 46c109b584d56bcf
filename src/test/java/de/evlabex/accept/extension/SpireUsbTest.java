/*
 * Connects the extension to a terminal over USB under Robolectric. setUp registers a UsbDevice
 * that has one CDC data interface with two bulk endpoints, grants permission for it, and makes
 * binding to UsbService return the binder of a service built in the test. After a test calls
 * connectAndConfigure, plugIn waits for that service to open its connection and joins a
 * SpireTerminal to it. The terminal's replies become incoming data, and a daemon thread hands the
 * app's outgoing bytes to the terminal. Tests assert on the terminal info the SDK reads and the
 * packet codes the terminal received.
 */
package de.evlabex.accept.extension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import de.evlabex.accept.extension.thyron.SpireUsbDevice;
import de.evlabex.accept.extension.thyron.ThyronController;
import de.evlabex.accept.extension.thyron.ThyronPreferences;
import de.evlabex.accept.extension.thyron.hardware.usb.UsbService;
import de.evlabex.accept.extension.thyron.hardware.usb.UsbServiced;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.cnp.CNPDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import standin.SpireTerminal;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class SpireUsbTest {

    private UsbDevice device;
    private UsbService service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // process-wide singletons; each test is a new install
        ReflectionHelpers.setStaticField(ThyronPreferences.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UsbServiced.class, "instance", null);
        // These tests never log in. The SDK is initialised so that the extension can be added and
        // its controller requested.
        AcceptSDK.init(app, "http://127.0.0.1:1/", "demo-client", "demo-secret");
        AcceptSDK.addExtension(new SpireExtension(app));

        // Addresses 0x81 and 0x01 are endpoint 1 with the USB direction bit set (device to host)
        // and clear (host to device), matching the names in and out. Both endpoints are bulk, with
        // 64-byte maximum packets.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 100);
        configuration.setInterfaces(new Parcelable[]{data});
        // The serial SPM2-1 given here is also what the serial reader below returns.
        device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0730, 0xDCBA, 0, 0, 0, "Spire", "SPm2", "1.0",
                new UsbConfiguration[]{configuration}, "SPM2-1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SPM2-1";
                    }
                });
        // true grants permission for the device, so it can be opened without a permission request.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        service = Robolectric.buildService(UsbService.class).create().get();
        // bindService for UsbService now yields this instance's binder. The extension therefore
        // uses the very service whose connection field plugIn reads.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // Guards against a test that never created a controller.
        if (AcceptSDK.getCNPController() != null)
            AcceptSDK.getCNPController().destroy(true);
    }

    /** The stand-in terminal on the USB connection's bulk transfers. */
    private SpireTerminal plugIn() {
        // The service opens its connection only after connectAndConfigure has started, so plugIn
        // must be called after it. The field is read by reflection.
        Ui.waitFor(() -> ReflectionHelpers.getField(service, "connection") != null);
        ShadowUsbDeviceConnection connection = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(service, "connection"));
        // Bytes the terminal sends go straight into the connection's incoming data, where the
        // app's bulk reads pick them up.
        SpireTerminal terminal = new SpireTerminal(87654321, "2.0.1", connection::writeIncomingData);
        InputStream fromApp = connection.getOutgoingDataStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                // The loop stops when read returns -1 at the end of the stream. copyOf trims each
                // chunk to the n bytes actually read.
                for (int n; (n = fromApp.read(buffer)) > 0; )
                    terminal.fromApp(Arrays.copyOf(buffer, n));
            } catch (IOException e) {
                // unplugged
            }
        });
        // A daemon thread, so a reader still blocked in read does not keep the JVM from exiting.
        reader.setDaemon(true);
        reader.start();
        return terminal;
    }

    @Test
    public void usbTerminalIsListedAndConnectedOverItsBulkTransfers() {
        ThyronController controller = (ThyronController) AcceptSDK.getCNPController("SpireExtension", true, true);
        List<CNPDevice<?>> bound = controller.getBoundDevices();
        assertEquals(1, bound.size());
        // The listed CNPDevice wraps the very UsbDevice registered in setUp.
        assertEquals(device, bound.get(0).getDevice());

        controller.connectAndConfigure(new SpireUsbDevice(device, device.getDeviceName()), null);
        SpireTerminal terminal = plugIn();

        Ui.waitFor(() -> AcceptSDK.getTerminalInfo() != null);
        assertEquals("87654321", AcceptSDK.getTerminalInfo().serialNumber);
        assertEquals("2.0.1", AcceptSDK.getTerminalInfo().firmwareVersion);
        // Codes 13 then 15, the same numbers as the EPOS_StandBy_13 and EPOS_GetInformation_15
        // packets.
        assertEquals(Arrays.asList("13", "15"), terminal.getReceived());
        // The last connected address is the device id as text, not the device name passed to
        // SpireUsbDevice.
        assertEquals(String.valueOf(device.getDeviceId()), controller.getLastConnectedDevice().getAddress());
    }

    @Test
    public void withoutADeviceTheSpireTerminalFoundIsConnected() {
        ThyronController controller = (ThyronController) AcceptSDK.getCNPController("SpireExtension", true, true);

        // With no device given, the controller is expected to connect the Spire terminal the
        // UsbManager lists.
        controller.connectAndConfigure(null, null);
        plugIn();

        Ui.waitFor(() -> AcceptSDK.getTerminalInfo() != null);
        assertEquals("87654321", AcceptSDK.getTerminalInfo().serialNumber);
    }
}
