package de.evlabex.accept.sdk.model;

import android.content.Context;

import de.evlabex.accept.sdk.R;

/**
 * Error codes of the gateway and the card issuer that the SDK explains to the user.
 */
public enum WCDCode {
    DO_NOT_HONOUR(IssuerResponseCodes.DO_NOT_HONOR, R.string.acceptsdk_wcd_do_not_honour),
    INSUFFICIENT_FUNDS(IssuerResponseCodes.INSUFFICIENT_FUNDS, R.string.acceptsdk_result_fail_insufficient_funds),
    INCORRECT_PIN(IssuerResponseCodes.INCORRECT_PIN, R.string.acceptsdk_result_fail_incorrect_pin),
    CASHBACK_DISABLED_MERCHANT(27000, R.string.acceptsdk_wcd_cashback_disabled_merchant);

    private final int value;
    private final int description;

    WCDCode(int value, int description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    /** @return the code of that value, or null for an unknown one */
    public static WCDCode forValue(int value) {
        for (WCDCode code : values()) {
            if (code.value == value)
                return code;
        }
        return null;
    }

    public String getDescription(Context context) {
        return context.getString(description);
    }
}
