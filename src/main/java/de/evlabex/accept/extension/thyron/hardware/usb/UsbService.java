/*
 * Finds the terminal among the attached USB devices, gets permission for it, opens its bulk
 * endpoints and streams the bytes it sends. findDevice takes the first device with the right ids
 * that also matches forcedDeviceName when one is set. If permission is already held it opens the
 * device at once; otherwise the system's answer comes back through usbReceiver, which opens the
 * device or reports refusal. open claims an interface and starts a reader thread that loops while
 * reading is true. close clears reading and the connection, and a detach does the same. Clients
 * bind to reach the service through UsbBinder and give it the handler for the read data.
 */
package de.evlabex.accept.extension.thyron.hardware.usb;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The USB serial link to a Spire terminal (vendor 0x0730, product 0xDCBA), as a bound service: it
 * opens the device by its bulk endpoints, hands what it reads to the handler (message 0, the data
 * as a String) and tells of its state by the com.felhr broadcasts.
 */
public class UsbService extends Service {

    /**
     * Broadcasts sent by this service: GRANTED after open succeeds, NO_USB when no device matches,
     * DISCONNECTED on detach, NOT_SUPPORTED when no interface could be opened with both bulk
     * endpoints, and NOT_GRANTED when permission is refused.
     */
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";
    public static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    private static final String ACTION_USB_PERMISSION = "de.evlabex.accept.extension.USB_PERMISSION";
    private static final int SPIRE_VENDOR_ID = 0x0730, SPIRE_PRODUCT_ID = 0xDCBA;

    public class UsbBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

    private final IBinder binder = new UsbBinder();
    private UsbManager usbManager;
    private Handler handler;
    private String forcedDeviceName;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbEndpoint in, out;
    /**
     * It is volatile because close clears it on one thread while the reader thread polls it.
     */
    private volatile boolean reading;
    /**
     * onDestroy calls unregisterReceivers too, so this flag makes a second call do nothing instead
     * of failing in unregisterReceiver.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    open();
                else
                    sendBroadcast(new Intent(ACTION_USB_PERMISSION_NOT_GRANTED));
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                // The detached device is not compared with device, so any USB detach closes the
                // link and sends DISCONNECTED.
                close();
                sendBroadcast(new Intent(ACTION_USB_DISCONNECTED));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        unregisterReceivers();
        super.onDestroy();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Picks the device of that name (or id) from now on, and opens it if none is open yet. */
    public void setForcedUSBDeviceName(String name) {
        forcedDeviceName = name;
        // A search starts only while no connection is open. An open link stays on its device until
        // reconnectDevice.
        if (connection == null)
            findDevice();
    }

    public void reconnectDevice() {
        // close comes first because open only tries interfaces while connection is null.
        close();
        findDevice();
    }

    public UsbDevice getDevice() {
        return device;
    }

    public void write(byte[] data) {
        if (connection != null)
            connection.bulkTransfer(out, data, data.length, 1000);
    }

    public void unregisterReceivers() {
        if (receiverRegistered) {
            unregisterReceiver(usbReceiver);
            receiverRegistered = false;
        }
    }

    private void findDevice() {
        device = null;
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            // The vendor and product ids must match. With a forced name, the device path must also
            // contain it, or it must equal the numeric id; for example, "1002" matches
            // getDeviceId() 1002. The first match wins.
            if (candidate.getVendorId() == SPIRE_VENDOR_ID && candidate.getProductId() == SPIRE_PRODUCT_ID
                    && (forcedDeviceName == null || candidate.getDeviceName().contains(forcedDeviceName)
                    || forcedDeviceName.equals(String.valueOf(candidate.getDeviceId())))) {
                device = candidate;
                break;
            }
        }
        if (device == null) {
            sendBroadcast(new Intent(ACTION_NO_USB));
        } else if (usbManager.hasPermission(device)) {
            open();
        } else {
            // The answer comes back to usbReceiver as the ACTION_USB_PERMISSION broadcast, and
            // setPackage addresses it to this app only.
            usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /** Opens the device by the bulk endpoints of its first interface that has both. */
    private void open() {
        for (int i = 0; i < device.getInterfaceCount() && connection == null; i++) {
            UsbInterface usbInterface = device.getInterface(i);
            in = out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                        in = endpoint;
                    else
                        out = endpoint;
                }
            }
            if (in != null && out != null) {
                connection = usbManager.openDevice(device);
                if (connection != null)
                    connection.claimInterface(usbInterface, true);
            }
        }
        if (connection == null) {
            sendBroadcast(new Intent(ACTION_USB_NOT_SUPPORTED));
            return;
        }
        reading = true;
        // The thread holds this connection in its own variable, because close sets the field to
        // null while the thread may still be waiting on it.
        final UsbDeviceConnection reader = connection;
        final UsbRequest request = new UsbRequest();
        request.initialize(reader, in);
        new Thread(() -> {
            // a byte a request: frames are short, and each byte is handed on as it comes
            ByteBuffer buffer = ByteBuffer.allocate(1);
            while (reading) {
                buffer.clear();
                // The loop ends when queuing fails or when requestWait returns anything but this
                // request, which includes null on an error.
                if (!request.queue(buffer) || reader.requestWait() != request)
                    break;
                // position is the number of bytes received, at most 1. That byte is decoded as
                // UTF-8 and sent to the handler as message 0, and it is dropped while no handler
                // is set.
                if (buffer.position() > 0 && handler != null)
                    handler.obtainMessage(0, new String(buffer.array(), 0, buffer.position(), StandardCharsets.UTF_8)).sendToTarget();
            }
        }, "USB terminal").start();
        sendBroadcast(new Intent(ACTION_USB_PERMISSION_GRANTED));
    }

    private void close() {
        // The reader stops at its next check of reading, or when its pending request fails.
        reading = false;
        if (connection != null)
            connection.close();
        // With connection null, setForcedUSBDeviceName searches again, and open can establish a
        // new connection.
        connection = null;
    }
}
