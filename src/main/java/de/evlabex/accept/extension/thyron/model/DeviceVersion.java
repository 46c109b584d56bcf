/*
 * Pairs a device id with a configuration version number and converts it to and from a JSON object
 * keyed device_id and conf_version.
 */
package de.evlabex.accept.extension.thyron.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVersion {
    private static final String DEVICEID="device_id";
    private String deviceId="";
    private static final String CONFVERSION="conf_version";
    private int confVersion=0;

    public DeviceVersion(String deviceId, int version){
        this.deviceId=deviceId;
        this.confVersion=version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getConfVersion(){
        return this.confVersion;
    }

    public void updateConfVersion(int version){
        this.confVersion=version;
    }

    /**
     * getString and getInt throw JSONException when a key is missing or its value cannot be read
     * as that type.
     */
    public static DeviceVersion fromJSON(JSONObject jsonObject) throws JSONException {
        String deviceId = jsonObject.getString(DEVICEID);
        int version = jsonObject.getInt(CONFVERSION);
        return new DeviceVersion(deviceId,version);
    }


    /**
     * The object built here is read back by fromJSON to the same id and version.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonAPDUDescription = new JSONObject();
        jsonAPDUDescription.put(DEVICEID, deviceId);
        jsonAPDUDescription.put(CONFVERSION, confVersion);
        return jsonAPDUDescription;
    }
}
