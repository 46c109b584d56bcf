/*
 * Carries the agent's credentials and a device's serial and model number as the body of
 * AepsApiService.submitDevice. Gson reads the private fields directly and writes each one under
 * its SerializedName key.
 */
package maha;

import com.google.gson.annotations.SerializedName;

/**
 * The body of the AEPS backend's device change.
 */
public class AepsDeviceRequest {

    @SerializedName("UserId")
    private String userId;
    @SerializedName("Password")
    private String password;
    @SerializedName("DeviceSerialNo")
    private String deviceSerialNo;
    @SerializedName("DeviceModelNo")
    private String deviceModelNo;

    /**
     * Only setters exist, and any field left unset stays null in the request.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceSerialNo(String deviceSerialNo) {
        this.deviceSerialNo = deviceSerialNo;
    }

    public void setDeviceModelNo(String deviceModelNo) {
        this.deviceModelNo = deviceModelNo;
    }
}
