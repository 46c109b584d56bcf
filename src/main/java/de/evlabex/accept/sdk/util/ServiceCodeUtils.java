package de.evlabex.accept.sdk.util;

import android.util.Base64;

/**
 * The track-2 service code as it travels in client_info[t2sc]: Base64 of its digits.
 */
public class ServiceCodeUtils {

    public static String encodeServiceCode(String serviceCode) {
        return Base64.encodeToString(serviceCode.getBytes(), Base64.NO_WRAP);
    }
}
