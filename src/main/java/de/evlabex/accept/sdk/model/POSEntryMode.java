/*
 * Builds a three-character entry mode code from a two-digit Mode code followed by a one-digit
 * PINEntry code. usingMode creates the object, and withPINEntryMode changes that same instance and
 * returns it, so the calls chain; AUTO_ENTRY_VIA_CHIP with CAPABLE yields "051".
 */
package de.evlabex.accept.sdk.model;

public class POSEntryMode {

    /**
     * Without withPINEntryMode the PIN digit stays "0", so usingMode(MANUAL_ENTRY) alone gives
     * "010".
     */
    private Mode mode = Mode.UNSPECIFIED;
    private PINEntry pinEntry = PINEntry.UNSPECIFIED_OR_UNKNOWN;

    public static POSEntryMode usingMode(Mode mode) {
        POSEntryMode newEntryMode = new POSEntryMode();
        newEntryMode.mode = mode;

        return newEntryMode;
    }

    public POSEntryMode withPINEntryMode(PINEntry pinEntry) {
        this.pinEntry = pinEntry;
        return this;
    }

    /**
     * Relies on each enum code having a fixed width, two digits and then one, to keep the result
     * three characters long.
     */
    public String getEntryMode() {
        return mode.getValue() + pinEntry.getValue();
    }

    public enum Mode {
        UNSPECIFIED("00"),
        MANUAL_ENTRY("01"),
        MAGNETIC_STRIPE_NO_UNALTERED_CONTENT("02"),
        BAR_CODE("03"),
        OCR_MICR_READ("04"),
        AUTO_ENTRY_VIA_CHIP("05"),
        AUTO_ENTRY_VIA_CONTACTLESS("07"),
        FALLBACK_MANUAL_ENTRY("79"),
        FALLBACK_MAGNETIC_STRIPE("80"),
        MAGNETIC_STRIPE_PRESENT_UNALTERED_CONTENT("90"),
        CONTACLESS_MAGNETIC_STRIP("91");


        private final String value;

        Mode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PINEntry {
        UNSPECIFIED_OR_UNKNOWN("0"),
        CAPABLE("1"),
        NOT_CAPABLE("2"),
        EMV_AND_PIN_CAPABLE("3"),
        EMV_CAPABLE("4"),
        PINPAD_NOT_OPERATIVE("8");

        private final String value;

        PINEntry(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
