/*
 * Wraps an Android UsbDevice and an address string as a parcelable CNPDevice. It can be built from
 * a live device, a Parcel, or JSON holding only the address. With a live device, the name and
 * address getters report the device's own name and numeric id. Otherwise they report the stored
 * address through valueOrNA.
 */
package de.evlabex.accept.extension.thyron;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

import de.evlabex.accept.sdk.cnp.CNPDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class SpireUsbDevice extends CNPDevice<UsbDevice> {
    public static final Parcelable.Creator<SpireUsbDevice> CREATOR = new Parcelable.Creator<SpireUsbDevice>() {

        @Override
        public SpireUsbDevice createFromParcel(Parcel source) {
            return new SpireUsbDevice(source);
        }

        @Override
        public SpireUsbDevice[] newArray(int size) {
            return new SpireUsbDevice[size];
        }
    };

    public SpireUsbDevice(Parcel source) {
        // Same order as writeToParcel: the address string, then the device.
        address = source.readString();
        device = source.readParcelable(UsbDevice.class.getClassLoader());
    }

    public SpireUsbDevice(UsbDevice usbDevice, String address) {
        this.device = usbDevice;
        this.address = address;
    }

    public SpireUsbDevice(JSONObject jsonObject) throws JSONException {
        device = null;
        address = jsonObject.getString("address");
    }

    @Override
    public String getName() {
        if (device != null) {
            return device.getDeviceName();
        } else {
            return valueOrNA(address);
        }
    }

    @Override
    public String getAddress() {
        if (device != null) {
            // The address reported for a live device is its numeric id as text, for example id
            // 1002 gives "1002", not the stored address string.
            return device.getDeviceId() + "";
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
    public UsbDevice getDevice() {
        // Null for instances built from JSON, because no lookup by address is done here.
        return device;
    }
}
