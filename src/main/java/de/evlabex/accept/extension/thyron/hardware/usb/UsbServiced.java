/*
 * Serial transport over USB for Spire card readers. It binds a UsbService, forwards writes to it,
 * and turns the service's broadcast actions into DeviceHwState changes. connect registers the
 * action receiver and records the wanted device name. It then binds the service, asks the bound
 * service to reconnect to another device, or reports CONNECTED at once. State changes go through
 * setState, which posts a message to MyHandler; the handler tells each registered listener and
 * passes any String payload to the DataReader. One shared instance holds the service reference and
 * the bound and receiver flags, so all callers see the same connection.
 */
package de.evlabex.accept.extension.thyron.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import de.evlabex.accept.extension.thyron.SpireUsbDevice;
import de.evlabex.accept.extension.thyron.hardware.DataReader;
import de.evlabex.accept.extension.thyron.hardware.DeviceHwState;
import de.evlabex.accept.extension.thyron.hardware.TransportLayer;
import de.evlabex.accept.extension.thyron.hardware.TransportStateListener;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.cnp.CNPDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsbServiced extends TransportLayer {

    private static final String TAG = "ServiceConnection";
    /**
     * Message code for state changes. MyHandler treats it apart from code 0, which carries data
     * only, and drops every other code.
     */
    private static final int CHANGE_STATE = 248;
    private UsbService usbService;
    private MyHandler mHandler;
    /**
     * Created on the first getInstance call and kept from then on. The Context given at that point
     * is the one used for all later binding and receiver calls.
     */
    private static UsbServiced instance;
    /**
     * Set only in onServiceConnected and cleared only in onServiceDisconnected. connect uses it to
     * choose between binding and reporting CONNECTED.
     */
    private boolean serviceBound = false;
    /**
     * Keeps the action receiver from being registered or unregistered twice.
     */
    private boolean isUsbServiceActionReceiverRegistered = false;
    /**
     * Wanted device name, taken from the CNPDevice address, or null to accept any Spire device. It
     * is handed to the service on binding and on reconnect.
     */
    private String currentDeviceName;

    private UsbServiced(Context mContext) {
        this.mContext = mContext;
        // The no-argument Handler constructor ties the handler to the Looper of the thread that
        // first calls getInstance, and listener callbacks run on that thread.
        mHandler = new MyHandler();
        serviceBound = false;
    }

    /**
     * The context argument is ignored once the instance exists.
     */
    public static UsbServiced getInstance(Context mContext) {
        if (instance == null) {
            instance = new UsbServiced(mContext);
        }
        return instance;
    }

    @Override
    public boolean writeBytes(byte[] data) {
        // Returns false only while no service is bound. True means the bytes were handed to the
        // service, not that they reached the device.
        if (usbService != null) {
            usbService.write(data);
            return true;
        }
        return false;
    }

    @Override
    public void setDataReader(DataReader dr) {
        dataReader = dr;
    }

    @Override
    public CNPDevice getCurrentDevice() {
        CNPDevice cnpDevice = null;
        if (usbService != null && usbService.getDevice() != null) {
            UsbDevice device = usbService.getDevice();
            L.e(TAG, "using device " + device.getDeviceName() + " VID: " + device.getVendorId() + " PID: " + device.getProductId());
            // The USB device name doubles as the address. connect later matches it by substring
            // against the service's current device.
            cnpDevice = new SpireUsbDevice(device, device.getDeviceName());
        } else {
            L.e(TAG, "getCurrentDevice null");
        }
        return cnpDevice;
    }

    public List<UsbDevice> getAllUSBConnectedSpireDevices() {
        List<UsbDevice> deviceList = new ArrayList<>();
        final UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // The result is an empty list, never null, when no USB manager is available or nothing is
        // attached.
        if (usbManager == null) {
            return deviceList;
        }
        HashMap<String, UsbDevice> deviceMap = usbManager.getDeviceList();

        if (deviceMap.isEmpty()) {
            return deviceList;
        }
        Set<Map.Entry<String, UsbDevice>> set = deviceMap.entrySet();
        Iterator<Map.Entry<String, UsbDevice>> iterator = set.iterator();
        // Result order follows HashMap iteration and is not defined.
        while (iterator.hasNext()) {
            Map.Entry<String, UsbDevice> entry = iterator.next();
            UsbDevice usbDevice = entry.getValue();
            // Spire device vendor and product id
            if (usbDevice.getVendorId() == 1840 && usbDevice.getProductId() == 56506) {
                deviceList.add(usbDevice);
            }
        }
        return deviceList;
    }

    @Override
    public DeviceHwState getState() {
        L.v(TAG + " CNP", "getState()" + state);
        return state;
    }

    @Override
    public void connect(CNPDevice suggestedCNPDevice, boolean resetDevice) {
        // A null device is accepted and means any device. A CNPDevice of another kind throws
        // IllegalArgumentException.
        if (suggestedCNPDevice == null || suggestedCNPDevice instanceof SpireUsbDevice) {
            registerUsbServiceActionReceiver();
            // Must be set before bindService, because onServiceConnected hands this name to the
            // service.
            // No device means any Spire device the service finds.
            currentDeviceName = suggestedCNPDevice == null ? null : suggestedCNPDevice.getAddress();
            // This branch handles a service bound to a different device. For example, if the
            // current name is a/002 and the wanted name is a/005, the name is forced and the
            // service reconnects. A wanted name that is a substring of the current one counts as
            // the same device.
            if (serviceBound && usbService != null && usbService.getDevice() != null && currentDeviceName != null
                    && !usbService.getDevice().getDeviceName().contains(currentDeviceName)) {
                usbService.setForcedUSBDeviceName(currentDeviceName);
                usbService.reconnectDevice();
            } else if (serviceBound || resetDevice) {
                L.i(TAG, ">>>>>> fire: CONNECTED");
                setState(DeviceHwState.CONNECTED);
            } else {
                Intent i = new Intent(mContext, UsbService.class);
                L.i(TAG, ">>>>>> BIND SERVICE");
                // Binding is asynchronous. usbService stays null, and writeBytes returns false,
                // until onServiceConnected runs; CONNECTED then comes from the permission-granted
                // broadcast.
                mContext.bindService(i, usbConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            throw new IllegalArgumentException("Device has not SpireUsbDevice instance");
        }
    }

    @Override
    public void unregisterListener(TransportStateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void registerListener(TransportStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void finish() {
        L.v(TAG, "finish");
        // Any state changes still queued in the handler are dropped and never delivered.
        stateListeners.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void disconnect(int shutdownMode) {
        L.v(TAG, "disconnect()");
        // Only the receivers are released here; the service stays bound. A later connect therefore
        // takes the already-bound branch.
        if (serviceBound && usbService != null) {
            usbService.unregisterReceivers();
        }
        if (mContext != null && isUsbServiceActionReceiverRegistered) {
            // If unregisterReceiver throws IllegalArgumentException, the exception is logged and
            // the flag stays set.
            try {
                mContext.unregisterReceiver(mUsbServiceActionReceiver);
                isUsbServiceActionReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                L.e(TAG, "Unregister mUsbServiceActionReceiver: " + e.getMessage());
            }
        }
    }

    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            L.d(TAG, "onServiceConnected");
            usbService = ((UsbService.UsbBinder) binder).getService();
            // Handing over mHandler lets the service's messages reach MyHandler. The forced name
            // is the one connect stored just before binding.
            usbService.setHandler(mHandler);
            usbService.setForcedUSBDeviceName(currentDeviceName);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
            serviceBound = false;
            L.d(TAG, "onServiceDisconnected");
            // Reports DISABLED through the handler so that listeners learn the service is gone.
            setState(DeviceHwState.DISABLED);
        }
    };

    private final BroadcastReceiver mUsbServiceActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.w(TAG, "UsbServiceActionReceiver action " + intent.getAction());
            // Unlisted actions are ignored. Every listed action other than permission granted and
            // NO_USB reports DISABLED.
            switch (intent.getAction()) {
                case "com.felhr.usbservice.USB_PERMISSION_GRANTED": // USB PERMISSION GRANTED
                    setState(DeviceHwState.CONNECTED);
                    break;
                case "com.felhr.usbservice.NO_USB": // NO USB CONNECTED
                    // Assigned directly rather than through setState, so no message is posted and
                    // listeners do not hear of this change.
                    state = DeviceHwState.DISABLED;
                    L.i(TAG, "ACTION_NO_USB ??? idle or dissabled");
                    break;
                case "com.felhr.usbservice.USB_DISCONNECTED": // USB DISCONNECTED
                    setState(DeviceHwState.DISABLED);
                    break;
                case "com.felhr.usbservice.USB_NOT_SUPPORTED": // USB NOT SUPPORTED
                    setState(DeviceHwState.DISABLED);
                    break;
                case "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED": // USB PERMISSION NOT GRANTED
                    setState(DeviceHwState.DISABLED);
                    break;
                case "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING":
                    setState(DeviceHwState.DISABLED);
                    break;
                case "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING":
                    setState(DeviceHwState.DISABLED);
                    break;
            }
        }
    };

    private void registerUsbServiceActionReceiver() {
        if (!isUsbServiceActionReceiverRegistered) {
            // The action list must match the cases in mUsbServiceActionReceiver, or those cases
            // are never reached.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.felhr.usbservice.USB_PERMISSION_GRANTED");
            filter.addAction("com.felhr.usbservice.NO_USB");
            filter.addAction("com.felhr.usbservice.USB_DISCONNECTED");
            filter.addAction("com.felhr.usbservice.USB_NOT_SUPPORTED");
            filter.addAction("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED");
            filter.addAction("com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING");
            filter.addAction("com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING");
            mContext.registerReceiver(mUsbServiceActionReceiver, filter);
            L.i(TAG, "Register mUsbServiceActionReceiver");
            isUsbServiceActionReceiverRegistered = true;
        }
    }

    public void setState(DeviceHwState state) {
        // The field is set at once so that getState reflects it before the handler runs. The
        // handler then sets it again from arg1.
        this.state = state;
        Message message = new Message();
        message.what = CHANGE_STATE;
        message.arg1 = state.getValue();
        // With no handler, the new state is stored but no listener hears of it.
        if (mHandler != null) {
            L.v(TAG + " CNP", "Change state: " + state.name());
            mHandler.sendMessage(message);
        }
    }

    private class MyHandler extends Handler {
        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 changes no state and goes straight to the data step below.
                case 0:
                    //to std handling
                    break;
                case CHANGE_STATE:
                    state = DeviceHwState.valueOf(msg.arg1);
                    for (TransportStateListener listener : stateListeners) {
                        listener.onStateChanged(state);
                    }
                    break;
                default:
                    return;
            }
            // Messages from setState carry no obj. So only messages with a String payload reach
            // the DataReader, as that string's bytes in the platform default charset.
            final String data = (String) msg.obj;
            if (dataReader != null && data != null) {
                dataReader.onDataRead(data.getBytes());
            }
        }
    }
}
