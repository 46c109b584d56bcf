package de.evlabex.accept.sdk;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.sdk.util.CardsUtils;

import java.util.Arrays;

public class MagstripeServiceManagement {

    public MagstripeServiceManagement(Context context) {
        CardsUtils.init(context, null);
    }

    /**
     * Checks only the first service code digit (2 or 6), yet any code shorter than three
     * characters counts as no ICC.
     */
    public boolean shouldUseICC(String acTrackService) {
        if (TextUtils.isEmpty(acTrackService))
            return false;

        if (acTrackService.length() < 3)
            return false;

        Character pos2 = acTrackService.charAt(0);
        return Arrays.asList('2', '6')
                .contains(pos2);
    }

    /**
     * RuPay uses the service code only, without the ATM digit 3. AMEX uses the BIN list only.
     * Other cards need either check to match.
     */
    public boolean shouldRequestPinOnlineCheck(Context context, String pan, String acTrackService) {
        // If we have RuPay card, then consider only acTrack
        if (CardsUtils.isRuPayPAN(pan)) {
            return shouldRequestOnlinePinCheckBecauseOfServiceCodeExcludeATM(acTrackService);
        }
        // If we have AmericanExpress card, then consider only BIN or PAN
        else if (CardsUtils.isAMEXPAN(pan)) {
            return shouldRequestOnlinePinCheckBecauseOfBINOrPAN(context, pan);
        }
        else {
            return shouldRequestOnlinePinCheckBecauseOfServiceCode(acTrackService)
                    || shouldRequestOnlinePinCheckBecauseOfBINOrPAN(context, pan);
        }
    }

    private boolean shouldRequestOnlinePinCheckBecauseOfBINOrPAN(Context context, String pan) {
        if (TextUtils.isEmpty(pan))
            return false;

        // Entries are matched as PAN prefixes, so an entry "4" matches every PAN that starts with
        // 4.
        String[] array = context.getResources()
                .getStringArray(R.array.acceptsdk_pin_enabled_bin_list);
        if (array == null || array.length <= 0) {
            return false;
        }

        for (String item : array) {
            if (pan.startsWith(item))
                return true;
        }

        return false;
    }

    private boolean shouldRequestOnlinePinCheckBecauseOfServiceCode(String acTrackService) {
        // Check if the pin should be requested because of the acTrack (service code) character on its 3rd position.

        if (TextUtils.isEmpty(acTrackService))
            return false;

        if (acTrackService.length() < 3)
            return false;

        // The third digit decides, e.g. "201" gives false and "206" gives true.
        Character pos3 = acTrackService.charAt(2);

        return Arrays.asList('0', '3', '5', '6', '7')
                .contains(pos3);
    }

    private boolean shouldRequestOnlinePinCheckBecauseOfServiceCodeExcludeATM(String acTrackService) {
        // Check if the pin should be requested because of the acTrack (service code) character on its 3rd position.
        // THIS VERSION OF THE METHOD EXCLUDES ATM CASE!!!

        if (TextUtils.isEmpty(acTrackService))
            return false;

        if (acTrackService.length() < 3)
            return false;

        Character pos3 = acTrackService.charAt(2);

        // Same as the service code check above, except that '3' no longer triggers the check.
        return Arrays.asList('0', '5', '6', '7')
                .contains(pos3);
    }
}
