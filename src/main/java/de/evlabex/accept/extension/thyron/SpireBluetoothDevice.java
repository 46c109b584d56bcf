/*
 * Wraps an Android BluetoothDevice and an address string as a CNPDevice that can be built from a
 * live device, restored from a Parcel, or restored from JSON holding only the address. The name
 * and address getters prefer the live device and fall back to the stored address through
 * valueOrNA. When no device is held, getDevice looks one up by the stored address through the
 * default adapter. The Parcel constructor reads fields in the same order that writeToParcel writes
 * them.
 */
package de.evlabex.accept.extension.thyron;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.evlabex.accept.sdk.cnp.CNPDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extended CNPDevice in order to support Bluetooth devices
 */
public class SpireBluetoothDevice extends CNPDevice<BluetoothDevice> {
    public static final Parcelable.Creator<SpireBluetoothDevice> CREATOR = new Parcelable.Creator<SpireBluetoothDevice>() {
        @Override
        public SpireBluetoothDevice createFromParcel(Parcel source) {
            return new SpireBluetoothDevice(source);
        }

        @Override
        public SpireBluetoothDevice[] newArray(int size) {
            return new SpireBluetoothDevice[size];
        }
    };

    /**
     * Restores the device from a parcel
     *
     * @param source the parcel
     */
    public SpireBluetoothDevice(Parcel source) {
        // Reads must keep the order used by writeToParcel: the address string first, then the
        // parcelable device.
        address = source.readString();
        device = source.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    /**
     * @param device  the BluetoothDevice object
     * @param address the address of the device
     */
    public SpireBluetoothDevice(BluetoothDevice device, String address) {
        this.device = device;
        this.address = address;
    }

    /**
     * @param jsonObj JSON object holding the "address" of the device
     * @throws JSONException if the address is missing
     */
    public SpireBluetoothDevice(JSONObject jsonObj) throws JSONException {
        // Only the address comes from JSON. getDevice resolves a device from it later, on demand.
        device = null;
        address = jsonObj.getString("address");
    }

    @Override
    public String getName() {
        if (device != null) {
            // A null or empty device name falls back to the device's address, passed through
            // valueOrNA.
            if (TextUtils.isEmpty(device.getName()))
                return valueOrNA(device.getAddress());
            return device.getName();
        } else {
            return valueOrNA(address);
        }
    }

    @Override
    public String getAddress() {
        if (device != null) {
            return valueOrNA(device.getAddress());
        } else {
            return valueOrNA(address);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeParcelable(device, flags);
    }

    @Override
    public BluetoothDevice getDevice() {
        if (device != null) {
            return device;
        }

        // The looked-up device is not stored in the device field, so each call without a held
        // device asks the adapter again.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.getRemoteDevice(address);
    }


}
