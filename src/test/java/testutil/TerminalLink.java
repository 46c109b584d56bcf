/*
 * Sets up one bonded Bluetooth device in Robolectric and connects a SpireTerminal to an RFCOMM
 * socket's shadow streams. The constructor grants BLUETOOTH_CONNECT, enables the default adapter,
 * bonds the device at ADDRESS and creates a socket with the Serial Port Profile UUID. Bytes the
 * terminal emits are written to the socket's input feeder, where the app reads them. A daemon
 * thread passes the bytes the app writes on to terminal.fromApp.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import standin.SpireTerminal;

/** The stand-in terminal paired over Bluetooth: it sits on the RFCOMM socket's streams. */
public final class TerminalLink {

    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    public final BluetoothDevice device;
    public final SpireTerminal terminal;
    public final BluetoothSocket socket;

    public TerminalLink(long serial, String firmware) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        // Each write is flushed so the app can read it at once. IOException is rethrown unchecked
        // from the callback.
        terminal = new SpireTerminal(serial, firmware, bytes -> {
            try {
                toApp.write(bytes);
                toApp.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                // The loop stops when read returns 0 or -1. Only the n bytes read are copied, so
                // the terminal never sees leftovers from an earlier, longer read.
                for (int n; (n = fromApp.read(buffer)) > 0; )
                    terminal.fromApp(java.util.Arrays.copyOf(buffer, n));
            } catch (IOException e) {
                // the app closed the link
            }
        }, "stand-in terminal");
        // As a daemon, the reader thread cannot keep the test JVM running after the tests end.
        reader.setDaemon(true);
        reader.start();
    }
}
