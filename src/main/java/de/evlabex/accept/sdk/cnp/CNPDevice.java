/*
 * Base for a parcelable card device wrapper that holds a platform device of type T with an address
 * and id. It renders the device's address and name as JSON.
 */
package de.evlabex.accept.sdk.cnp;

import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Parcelable description of a card device.
 */
public abstract class CNPDevice<T> implements Parcelable {

    public static final String ADDRESS = "address";
    public static final String ID = "id";


    protected T device;
    protected String address;
    protected String id;

    // address, id
    public JSONObject toJSON() {
        // The id key carries getName(), not the id field. Any exception while building makes the
        // method return null instead of throwing.
        try {
            JSONObject jso = new JSONObject();
            jso.put(ADDRESS, getAddress());
            jso.put(ID, getName());


            return jso;
        } catch (Exception ex) {
            // fall through to null
        }
        return null;

    }


    public abstract String getName();

    public abstract T getDevice();

    public abstract String getAddress();


    protected String valueOrNA(String value) {
        // Both null and empty strings become "N/a".
        return TextUtils.isEmpty(value) ? "N/a" : value;
    }
}
