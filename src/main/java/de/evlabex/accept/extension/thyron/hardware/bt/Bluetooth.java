/*
 * Carries bytes to and from the terminal over an RFCOMM socket. connect posts CONNECTING, opens
 * the socket on a new thread, stores socket and output under the object's lock, posts CONNECTED,
 * and then stays on that thread reading until the stream ends. writeBytes and close take the same
 * lock, so a write sees either both fields set or both cleared. Each state change and each chunk
 * read reaches listeners or the reader through posts to the main looper, and finish drops both.
 */
package de.evlabex.accept.extension.thyron.hardware.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.evlabex.accept.extension.thyron.SpireBluetoothDevice;
import de.evlabex.accept.extension.thyron.hardware.DeviceHwState;
import de.evlabex.accept.extension.thyron.hardware.TransportLayer;
import de.evlabex.accept.extension.thyron.hardware.TransportStateListener;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.cnp.CNPDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The Bluetooth transport to the terminal: an RFCOMM (serial port) socket to the paired device.
 * Reading runs on its own thread; the bytes and the state changes reach the reader and the
 * listeners on the main thread.
 */
public class Bluetooth extends TransportLayer {

    private static final String TAG = "Bluetooth";
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * read and setState post through this handler, so the reader and listeners run on the main
     * thread, and finish can clear whatever is still queued.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private BluetoothSocket socket;
    private OutputStream output;
    private SpireBluetoothDevice currentDevice;

    public Bluetooth(Context context) {
        mContext = context;
    }

    /**
     * @return the bytes for a log: printable ASCII as it is, every other byte as {@code <XX>}
     */
    public static String printBytes(byte[] bytes) {
        if (bytes == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Bytes 0x20 to 0x7E print as characters. So 0x41 gives A, 0x0D gives <0D>, and 0xFF,
            // which is negative as a Java byte, gives <FF>.
            if (b >= 0x20 && b < 0x7F)
                sb.append((char) b);
            else
                sb.append(String.format("<%02X>", b & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public synchronized boolean writeBytes(byte[] data) {
        // output is null before the connect thread has stored it and after close, so writes at
        // those times return false.
        if (output == null || data == null)
            return false;
        try {
            output.write(data);
            output.flush();
            return true;
        } catch (IOException e) {
            L.e(TAG, "write failed", e);
            return false;
        }
    }

    @Override
    public CNPDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Opens the socket to the device on a thread of its own. A link open to the same device is
     * kept (and reported connected again) unless resetDevice; any other is closed first.
     */
    @Override
    public void connect(CNPDevice suggestedCNPDevice, boolean resetDevice) {
        if (!(suggestedCNPDevice instanceof SpireBluetoothDevice))
            throw new IllegalArgumentException("Device has not SpireBluetoothDevice instance");
        // Reusing a link needs an open socket and the same address, and only CONNECTED is posted
        // again. socket is only set after currentDevice was assigned, so currentDevice is not null
        // here.
        if (!resetDevice && socket != null && suggestedCNPDevice.getAddress().equals(currentDevice.getAddress())) {
            setState(DeviceHwState.CONNECTED);
            return;
        }
        if (socket != null)
            close();
        currentDevice = (SpireBluetoothDevice) suggestedCNPDevice;
        final BluetoothDevice device = currentDevice.getDevice();
        // This is posted from the caller's thread before the worker starts, so listeners hear
        // CONNECTING before CONNECTED or DISABLED.
        setState(DeviceHwState.CONNECTING);
        new Thread(() -> {
            try {
                BluetoothSocket opened = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                // This blocks until the device answers or fails, which is why it runs off the
                // caller's thread. A failure lands in the catch and posts DISABLED.
                opened.connect();
                synchronized (Bluetooth.this) {
                    socket = opened;
                    output = opened.getOutputStream();
                }
                setState(DeviceHwState.CONNECTED);
                read(opened.getInputStream());
            } catch (IOException e) {
                L.e(TAG, "connection failed", e);
                setState(DeviceHwState.DISABLED);
            }
        }, "Bluetooth terminal").start();
    }

    private void read(InputStream input) {
        byte[] buffer = new byte[1024];
        try {
            for (int n; (n = input.read(buffer)) > 0; ) {
                // Only the first n bytes are copied and posted, because the next read overwrites
                // buffer, possibly before the main thread runs the post.
                final byte[] data = Arrays.copyOf(buffer, n);
                mainThread.post(() -> {
                    if (dataReader != null)
                        dataReader.onDataRead(data);
                });
            }
        } catch (IOException e) {
            L.d(TAG, "reading ended: " + e.getMessage());
        }
        // Only a CONNECTED link is reported DISABLED when reading ends. If disconnect has already
        // set DISABLED, nothing more is posted here.
        if (state == DeviceHwState.CONNECTED)
            setState(DeviceHwState.DISABLED);
    }

    private void setState(final DeviceHwState newState) {
        state = newState;
        mainThread.post(() -> {
            for (TransportStateListener listener : stateListeners)
                listener.onStateChanged(newState);
        });
    }

    @Override
    public void finish() {
        // Removing callbacks with a null token also drops data posts not yet delivered to the
        // reader.
        stateListeners.clear();
        mainThread.removeCallbacksAndMessages(null);
    }

    @Override
    public void disconnect(int shutdownMode) {
        close();
        setState(DeviceHwState.DISABLED);
    }

    private synchronized void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            L.e(TAG, "close failed", e);
        }
        // Both fields are cleared even when closing threw, so writeBytes returns false until a new
        // connect succeeds.
        socket = null;
        output = null;
    }
}
