package maha;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the AEPS backend's answer; StatusCode "001" is success.
 */
public class AepsResponseItem {

    @SerializedName("StatusCode")
    private String status;
    @SerializedName("Message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
