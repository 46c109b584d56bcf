package com.tapits.fingpay.utils;

/**
 * Stand-in for the FingPay AEPS SDK's Utils (a vendor SDK that no registry serves): only the
 * member the app calls.
 */
public class Utils {

    /** @return whether s holds text: not null, not blank and not the word "null" */
    public static boolean isValidString(String s) {
        return s != null && !s.trim().isEmpty() && !s.trim().equalsIgnoreCase("null");
    }
}
