/*
 * Describes the EPOS GoOnline packet. buildData lays out a one-digit result, a one-digit issuer
 * response and a two-character authorisation code, then adds authentication data and an issuer
 * script, each after an addFS() call. Callers set the first three values through the setters, and
 * the two enums supply the numeric codes that setValue stores. getTagStringCode gives readable
 * names for the five tags and hands any other tag to the base class.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/*
 * EPOS Goonline
 */
public class EPOS_GoOnline_46 extends EPOSPacket {

    /**
     * Each tag ties a field declared in buildData to the value set or named under the same number;
     * all five sit in the 46000 range, matching the 46 passed to the base constructor.
     */
    public static final int TAG_GOONLINE_RESULT = 46000;
    public static final int TAG_GOONLINE_ISSUER_RESPONSE = 46001;
    public static final int TAG_GOONLINE_ISSUER_AUTHORISATION_RESPONSE_CODE = 46002;
    public static final int TAG_GOONLINE_ISSUER_AUTHENTICATION_DATA = 46003;
    public static final int TAG_GOONLINE_ISSUER_SCRIPT = 46004;

    public enum IssuerResult {
        UNABLE_TO_GO_ONLINE(0),
        FAILED_TO_GET_RESPONSE(0x1),
        SUCCESS(0x2),
        FAILED_TO_GET_EFT_RESPONSE(0x5),
        SUCCESS_EFT(0x6);

        private long value;

        IssuerResult(int val) {
            this.value = val;
        }

        public long getValue() {
            return value;
        }

        /**
         * Scans values() in order and returns the first constant whose code equals val, so from(2)
         * gives SUCCESS; a code with no constant, such as 3 or 4, gives null, so callers must
         * check the result.
         */
        public static IssuerResult from(int val) {
            for (int i = 0; i < IssuerResult.values().length; i++) {
                if (IssuerResult.values()[i].value == val)
                    return IssuerResult.values()[i];
            }

            return null;
        }
    }

    public enum IssuerResponse {
        APPROVED(0x1),
        DECLINED(0x2),
        REFERRED(0x3);
        private long value;
        IssuerResponse(int val) {
            this.value = val;
        }

        public long getValue() {
            return value;
        }

        /**
         * Works the same way as IssuerResult.from: from(3) gives REFERRED, while 0 or any code
         * above 3 gives null.
         */
        public static IssuerResponse from(int val) {
            for (int i = 0; i < IssuerResponse.values().length; i++) {
                if (IssuerResponse.values()[i].value == val)
                    return IssuerResponse.values()[i];
            }

            return null;
        }
    }


    public EPOS_GoOnline_46() {
        super(PacketType.EPOS_GoOnline, 46, true);
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_GOONLINE_RESULT, 1)); // 1 digit
        addField(new LongField(TAG_GOONLINE_ISSUER_RESPONSE, 1));
        addField(new AlphaField(TAG_GOONLINE_ISSUER_AUTHORISATION_RESPONSE_CODE, 2));

        // Only the last two fields are preceded by addFS(); the first three follow each other
        // directly.
        addFS();
        addField(new AlphaField(TAG_GOONLINE_ISSUER_AUTHENTICATION_DATA, 32));

        addFS();
        addField(new AlphaField(TAG_GOONLINE_ISSUER_SCRIPT, 256));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_GOONLINE_RESULT:
                return "RESULT";
            case EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_RESPONSE:
                return "ISSUER_RESPONSE";
            case EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_AUTHORISATION_RESPONSE_CODE:
                return "ISSUER_AUTHORISATION_RESPONSE_CODE";
            case EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_AUTHENTICATION_DATA:
                return "ISSUER_AUTHENTICATION_DATA";
            case TAG_GOONLINE_ISSUER_SCRIPT:
                return "ISSUER_SCRIPT";
        }

        return super.getTagStringCode(tag);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    /**
     * A null argument throws a NullPointerException at getValue(); otherwise the enum's code, e.g.
     * 2 for SUCCESS, is stored in the one-digit result field.
     */
    public void setIssuerResult(IssuerResult issuerResult) {
        setValue(EPOS_GoOnline_46.TAG_GOONLINE_RESULT, issuerResult.getValue());
    }

    public void setIssuerResponse(IssuerResponse issuerResponse) {
        setValue(EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_RESPONSE, issuerResponse.getValue());
    }

    /**
     * The string is stored as given; buildData declares this field with size 2.
     */
    public void setIssuerAuthCode(String issuerAuthCode) {
        setValue(EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_AUTHORISATION_RESPONSE_CODE, issuerAuthCode);
    }
}
