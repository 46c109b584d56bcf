package de.evlabex.accept.extension.thyron;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.model.DeviceVersion;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.cnp.CNPDevice;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-account store for terminal configuration versions, the config file list and the last
 * connected device. getInstance hands out one shared instance, rebuilt whenever the SDK user id
 * changes.
 */
public class ThyronPreferences {

    private static final String BT = "BT";
    private static final String USB = "USB";
    private static final String NAME = "THYRONEXTENSION_PREFERENCES";
    private static ThyronPreferences mInstance;

    public static final String THYRON_CONF_VERSION = "configuration_version";
    public static final String FOR_USER_ID = "user_id";
    public static final String THYRON_DEVICE_LIST = "thyron_devices_list";
    public static final String THYRON_CONF_VERSION_ON_BC = THYRON_CONF_VERSION + "_bc";
    public static final String LAST_CONFIG_UPDATE = "last_config_update";
    public static final String CONFIG_FILES = "config_string";
    public static final String LAST_CONNECTED_DEVICE = "last_connected_device";

    private final int DEFAULT_THYRON_CONF_VERSION = 0;
    private final String DEFAULT_THYRON_DEVICES_STRING = "[]";
    private final String DEFAULT_LAST_CONFIG_UPDATE = "";
    private final String DEFAULT_CONFIG_FILES = "";
    private final String DEFAULT_LAST_CONNECTED_DEVICE = "";

    private SharedPreferences sharedPreferences;
    private List<DeviceVersion> thyronDevices = null;

    /**
     * Private constructor.
     */
    private ThyronPreferences(Context context, int accountId) {
        // Each account gets its own preferences file, e.g. account 42 uses
        // "THYRONEXTENSION_PREFERENCES42", so switching users never reads another user's data.
        sharedPreferences = context.getSharedPreferences(NAME + accountId, Context.MODE_PRIVATE);
        setForUserId(accountId);
    }

    /**
     * Returns instance of {@link ThyronPreferences}.
     */
    public static ThyronPreferences getInstance(Context context) {
        int accountId = AcceptSDK.getUserId();
        // A new instance also drops the cached device list, so data loaded for the previous user
        // is not carried over.
        if (mInstance == null || mInstance.getForUserId() != accountId) {
            L.e("ThyronPreferences", "NEW instance for for user id " + accountId);
            mInstance = new ThyronPreferences(context, accountId);
        } else {
            L.v("ThyronPreferences", "Get instance for user id " + accountId);
        }

        return mInstance;
    }

    /**
     * Valid for user ID.
     *
     * @return setting
     */
    private int getForUserId() {
        // Returns -1 only if the id was never written. The constructor always writes it, so a live
        // instance reports the account it was built for.
        return sharedPreferences.getInt(FOR_USER_ID, -1);
    }

    /**
     * Sets the user ID these preferences belong to.
     *
     * @param accountId to set
     */
    private void setForUserId(int accountId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(FOR_USER_ID, accountId);
        editor.commit();
    }

    /**
     * Returns thyron devices list as string.
     *
     * @return thyron devices serialized as string
     */
    private String getThyronDevicesString() {
        return sharedPreferences.getString(THYRON_DEVICE_LIST, DEFAULT_THYRON_DEVICES_STRING);
    }

    /**
     * Sets the thyron devices list as string.
     *
     * @param devices to set
     */
    private void setThyronDevicesString(String devices) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(THYRON_DEVICE_LIST, devices);
        editor.commit();
    }

    /**
     * Gets configuration version from BC.
     *
     * @return configuration version from BC
     */
    public int getThyronConfVerionFromBC() {
        return sharedPreferences.getInt(THYRON_CONF_VERSION_ON_BC, DEFAULT_THYRON_CONF_VERSION);
    }

    /**
     * Sets configuration version from BC.
     *
     * @param version to set
     */
    public void setThyronConfVersionFromBC(int version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(THYRON_CONF_VERSION_ON_BC, version);
        editor.commit();
    }

    /**
     * Returns config files list.
     *
     * @return config files
     */
    public String[] getConfigFiles() {
        String configFilesString = sharedPreferences.getString(CONFIG_FILES, DEFAULT_CONFIG_FILES);
        // An empty stored string must give an empty array: "".split(";") would return one empty
        // name.
        String[] configFiles = new String[0];
        if (!TextUtils.isEmpty(configFilesString)) {
            configFiles = configFilesString.split(";");
        }
        return configFiles;
    }

    /**
     * Sets config files list.
     *
     * @param fileNames to set
     */
    public void setConfigFiles(String[] fileNames) {
        String configFilesString = "";
        for (int i = 0; i < fileNames.length; i++) {
            L.d("ThyronPreferences", "adding config file: " + fileNames[i]);
            // Each name is followed by ";" and the trailing one is cut below, e.g.
            // {"a.cfg","b.cfg"} gives "a.cfg;b.cfg". A name containing ";" comes back from
            // getConfigFiles split into several entries.
            configFilesString += fileNames[i] + ";";
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // An empty input array leaves the string empty, and the empty default is stored.
        if (configFilesString == null || configFilesString.length() == 0) {
            editor.putString(CONFIG_FILES, DEFAULT_CONFIG_FILES);
        } else {
            if (configFilesString.length() > 0) {
                String newString = configFilesString.substring(0, configFilesString.length() - 1);

                L.e("ThyronPreferences", "Whole config files string: " + newString);
                editor.putString(CONFIG_FILES, newString);
            }
        }

        editor.commit();
    }

    /**
     * Gets thyron devices. Parse and deserialize devices stored as string.
     */
    protected List<DeviceVersion> getThyronDevices() {
        // The stored list is parsed once per instance and then cached. All later changes go
        // through this list and saveThyronDevices. An unparsable string gives an empty list, and
        // unreadable entries are skipped.
        if (thyronDevices == null) {
            thyronDevices = new LinkedList<>();
            String allDevices = getThyronDevicesString();
            JSONArray array = null;
            try {
                array = new JSONArray(allDevices);
            } catch (JSONException json) {
                L.e("ThyronPreferences", "Failed to create JSONArray object from serialized devices string", json);
            }

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        thyronDevices.add(DeviceVersion.fromJSON(array.getJSONObject(i)));
                    } catch (JSONException e) {
                        L.e("ThyronPreferences", "Failed to deserialize single device", e);
                    }
                }
            }
        }
        return thyronDevices;
    }

    /**
     * Adds to stored thyron devices new single device.
     *
     * @param newDevice to add
     */
    private void addThyronDevice(DeviceVersion newDevice) {
        // Loads the cached list first, which saveThyronDevices relies on, because it serializes
        // the field directly.
        List<DeviceVersion> thyronDevices = getThyronDevices();

        // if is already present, just update it
        for (DeviceVersion storedDevice : thyronDevices) {
            // Devices are matched by id. A known device only has its configuration version
            // updated, so ids stay unique.
            if (storedDevice.getDeviceId().equals(newDevice.getDeviceId())) {
                storedDevice.updateConfVersion(newDevice.getConfVersion());
                saveThyronDevices();
                return;
            }
        }

        thyronDevices.add(newDevice);
        saveThyronDevices();
    }

    /**
     * Serialize given devices and stores into {@link SharedPreferences}.
     */
    private void saveThyronDevices() {
        // save to shared preferences
        String allDevices = "[";
        // Serializes the cached field, not a parameter. A device that fails to serialize is left
        // out of the stored string.
        for (int i = 0; i < thyronDevices.size(); i++) {
            DeviceVersion device = thyronDevices.get(i);
            try {
                allDevices += device.toJson().toString() + ",";
            } catch (JSONException e) {
                L.e("ThyronPreferences", "Failed to serialize single device", e);
            }
        }
        // Cuts the comma left after the last entry, e.g. "[{a},{b}," becomes "[{a},{b}]".
        allDevices = allDevices.substring(0, allDevices.length() - 1) + "]";
        setThyronDevicesString(allDevices);
    }

    /**
     * Gets related {@link DeviceVersion} instance for given {@link ThyronTerminal} parameter.
     * Contains device ID and configuration version.
     *
     * @param thyronTerminal used to get the device ID
     */
    public DeviceVersion getDeviceForId(ThyronTerminal thyronTerminal) {
        List<DeviceVersion> devices = getThyronDevices();
        for (DeviceVersion device : devices) {
            // Ids are stored as the decimal text of the serial number, so an unset serial of -1
            // matches the id "-1".
            if (device.getDeviceId().compareTo("" + thyronTerminal.getSerialNo()) == 0) {
                return device;
            }
        }
        return null;
    }

    /**
     * Check if for given {@link ThyronTerminal} needs to be configuration for it updated.
     *
     * @param terminal needs to have the serial number for getting the current used configuration version
     * @return needs to for given {@link ThyronTerminal} update its configuration
     */
    public boolean needsDeviceConfigUpdate(ThyronTerminal terminal) {
        // This per-terminal version comes from its own preference key, not from the DeviceVersion
        // list.
        int currentDeviceConfVersion = getThyronConfVerionCurrentUsed(terminal);
        int currentBCApiVersion = getThyronConfVerionFromBC();
        // 0 is the default for "never recorded", so it always forces an update, even when the
        // stored BC version is also 0.
        return currentDeviceConfVersion == 0 || currentDeviceConfVersion != currentBCApiVersion;
    }

    /**
     * Gets configuration version currently used by given terminal.
     *
     * @param thyronTerminal used for getting the serial number
     */
    public int getThyronConfVerionCurrentUsed(ThyronTerminal thyronTerminal) {
        // The key is the prefix plus the serial, e.g. serial 12345 uses
        // "configuration_version12345". It cannot clash with "configuration_version_bc".
        return sharedPreferences.getInt(THYRON_CONF_VERSION + thyronTerminal.getSerialNo(), DEFAULT_THYRON_CONF_VERSION);
    }

    /**
     * Save to {@link SharedPreferences} configuration version used with given {@link ThyronTerminal}
     * for updating its configuration.
     *
     * @param terminal used for providing the serial number
     * @param version  to save
     */
    public void rememberThyronConfigUpdated(ThyronTerminal terminal, int version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(THYRON_CONF_VERSION + terminal.getSerialNo(), version);
        editor.commit();
    }

    /**
     * Adds to store {@link DeviceVersion} based on the given {@link ThyronTerminal} instance.
     *
     * @param thyronTerminal used for getting serial number
     * @param version        to set
     */
    public void addThyronDevice(ThyronTerminal thyronTerminal, int version) {
        // The serial is turned into the same decimal string that getDeviceForId compares against.
        DeviceVersion deviceVersion = new DeviceVersion("" + thyronTerminal.getSerialNo(), version);
        addThyronDevice(deviceVersion);
    }

    /**
     * Stores last connected device instance.
     *
     * @param device      to store
     * @param isBluetooth type of the connection for storing the device
     */
    public void setLastConnectedDevice(CNPDevice device, Boolean isBluetooth) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        /**
         * We need to save the type of connection.
         * Type of connection = BT and USB.
         */
        JSONObject deviceJSON = null;
        String type = "";
        // An explicit flag chooses the slot up front. If the device is not of the matching class,
        // that slot is cleared below.
        if (isBluetooth != null) {
            type = isBluetooth ? BT : USB;
        }
        if (device != null){
            // With no flag, the slot is inferred from the device class. With neither a flag nor a
            // known class, the type stays "" and the bare key is written.
            if (isBluetooth == null) {
                if (device instanceof SpireUsbDevice){
                    SpireUsbDevice usbDevice = (SpireUsbDevice) device;
                    deviceJSON = usbDevice.toJSON();
                    type = USB;
                    L.v(ThyronPreferences.class.getSimpleName(), "Saving last connected USB");
                }
                if (device instanceof SpireBluetoothDevice) {
                    SpireBluetoothDevice bluetoothDevice = (SpireBluetoothDevice) device;
                    deviceJSON = bluetoothDevice.toJSON();
                    type = BT;
                    L.v(ThyronPreferences.class.getSimpleName(), "Saving last connected BT");
                }
            } else {
                if (!isBluetooth && device instanceof SpireUsbDevice) {
                    SpireUsbDevice usbDevice = (SpireUsbDevice) device;
                    deviceJSON = usbDevice.toJSON();
                    type = USB;
                    L.v(ThyronPreferences.class.getSimpleName(), "Saving last connected USB");
                }
                if (isBluetooth && device instanceof SpireBluetoothDevice){
                    SpireBluetoothDevice bluetoothDevice = (SpireBluetoothDevice) device;
                    deviceJSON = bluetoothDevice.toJSON();
                    type = BT;
                    L.v(ThyronPreferences.class.getSimpleName(), "Saving last connected BT");
                }
            }
        }
        // An empty string marks "no device", and getLastConnectedDevice returns null for it. This
        // is how a null or mismatched device clears a slot.
        if (deviceJSON != null) {
            L.v("Accept_ThyronPreferences", "setLastConnectedDevice: " + type+" "+deviceJSON.toString());
            editor.putString(ThyronPreferences.LAST_CONNECTED_DEVICE + type, deviceJSON.toString());
        } else {
            L.v("Accept_ThyronPreferences", "setLastConnectedDevice: " + type+" null");
            editor.putString(ThyronPreferences.LAST_CONNECTED_DEVICE + type, "");
        }
        editor.commit();
    }

    /**
     * Gets last connected device stored in {@link SharedPreferences}
     * for the given connection type (BT/USB).
     */
    public CNPDevice getLastConnectedDevice(boolean isBluetooth) {
        L.v("Accept_ThyronPreferences", "getLastConnectedDevice");
        String type = isBluetooth ? BT : USB;
        // BT and USB devices are kept under separate keys, "last_connected_device" + "BT" or
        // "USB".
        String deviceString = sharedPreferences.getString(ThyronPreferences.LAST_CONNECTED_DEVICE + type , DEFAULT_LAST_CONNECTED_DEVICE);
        if (TextUtils.isEmpty(deviceString)) {
            return null;
        }
        L.v("Accept_ThyronPreferences", deviceString);
        try {
            JSONObject json = new JSONObject(deviceString);
            if (isBluetooth) {
                return new SpireBluetoothDevice(json);
            } else {
                return new SpireUsbDevice(json);
            }
        } catch (Exception e) {
            // clear the stored device of this connection type
            setLastConnectedDevice(null, isBluetooth);
            L.e("ThyronPreferences", "Failed to create device from serialized string", e);
            return null;
        }
    }
}
