/*
 * Builds the EPOS Initialisation packet from a Level2Data object. The constructor copies fifteen
 * values from that object into the packet under the 12000-range tags, and buildData declares the
 * matching field layout. The first nine fields follow one another directly, while each of the last
 * six is preceded by an addFS() call. The object passed in stays referenced in the package-private
 * data field.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;
import de.evlabex.accept.extension.thyron.model.Level2Data;

/*
 * EPOS Initialisation
 */
public class EPOS_Initialization_12 extends EPOSPacket {

    public static final int TAG_INIT_SERIAL = 12000;
    public static final int TAG_INIT_TERMINAL_TYPE = 12001;
    public static final int TAG_INIT_TERM_COUNTRY_CODE = 12002;
    public static final int TAG_INIT_CAPABILITIES = 12003;
    public static final int TAG_INIT_ADDITIONAL = 12004;
    public static final int TAG_INIT_TERM_CURRENCY_CODE = 12005;
    public static final int TAG_INIT_TERM_CURRENCY_EXPO = 12006;
    public static final int TAG_INIT_MERCHANT_CATEGORY = 12007;
    public static final int TAG_INIT_MERCHANT_NAME = 12008;
    public static final int TAG_INIT_TRANS_CATEGORY_CODE = 12009;
    public static final int TAG_INIT_TIMEOUT1 = 12010;
    public static final int TAG_INIT_TIMEOUT2 = 12011;
    public static final int TAG_INIT_TIMEOUT3 = 12012;
    public static final int TAG_INIT_OPERATOR_PIN = 12013;
    public static final int TAG_INIT_MERCHANT_LANG = 12014;

    // original Level2Data object that was used to construct the Initialization packet
    Level2Data data;

    /**
     * Initializes the Initialization packet.
     */
    public EPOS_Initialization_12(Level2Data data) {
        super(PacketType.EPOS_Initialize, 12, false);
        this.data = data;

        // A null data argument fails here with a NullPointerException, after the base constructor
        // has already run and the field has been assigned.
        setValue(TAG_INIT_SERIAL, data.getTerminalSerial());
        setValue(TAG_INIT_TERMINAL_TYPE, data.getTerminalType());
        setValue(TAG_INIT_TERM_COUNTRY_CODE, data.getTerminalCountryCode());
        setValue(TAG_INIT_CAPABILITIES, data.getTerminalCapabilities());
        setValue(TAG_INIT_ADDITIONAL, data.getAdditionalCapabilities());
        setValue(TAG_INIT_TERM_CURRENCY_CODE, data.getCurrencyCode());
        setValue(TAG_INIT_TERM_CURRENCY_EXPO, data.getCurrencyExponent());
        setValue(TAG_INIT_MERCHANT_CATEGORY, data.getMerchantCategoryCode());
        setValue(TAG_INIT_MERCHANT_NAME, data.getMerchantNameLocation());
        setValue(TAG_INIT_TRANS_CATEGORY_CODE, data.getTransCategoryCode());
        setValue(TAG_INIT_TIMEOUT1, data.getTimeout1());
        setValue(TAG_INIT_TIMEOUT2, data.getTimeout2());
        setValue(TAG_INIT_TIMEOUT3, data.getTimeout3());
        setValue(TAG_INIT_OPERATOR_PIN, data.getOperatorPIN());
        setValue(TAG_INIT_MERCHANT_LANG, data.getMerchantLanguageCode());
    }

    // Initialize the field tags
    @Override
    public void buildData() {

        // The size arguments of these first nine fields add up to 69: 8 + 2 + 3 + 6 + 10 + 3 + 1 +
        // 4 + 32.
        addField(new AlphaField(TAG_INIT_SERIAL, 8));
        addField(new LongField(TAG_INIT_TERMINAL_TYPE, 2));
        addField(new LongField(TAG_INIT_TERM_COUNTRY_CODE, 3));
        addField(new AlphaField(TAG_INIT_CAPABILITIES, 6));
        addField(new AlphaField(TAG_INIT_ADDITIONAL, 10));
        addField(new LongField(TAG_INIT_TERM_CURRENCY_CODE, 3));
        addField(new LongField(TAG_INIT_TERM_CURRENCY_EXPO, 1));
        addField(new LongField(TAG_INIT_MERCHANT_CATEGORY, 4));
        addField(new AlphaField(TAG_INIT_MERCHANT_NAME, 32));

        // From here on, every field is preceded by addFS(), six calls in all, so the trailing
        // group is separated field by field while the first group is not.
        addFS();
        addField(new AlphaField(TAG_INIT_TRANS_CATEGORY_CODE, 1));

        addFS();
        // The three timeouts and the operator PIN are declared the same way, as four-digit
        // LongFields, each under its own tag.
        addField(new LongField(TAG_INIT_TIMEOUT1, 4));

        addFS();
        addField(new LongField(TAG_INIT_TIMEOUT2, 4));

        addFS();
        addField(new LongField(TAG_INIT_TIMEOUT3, 4));

        addFS();
        addField(new LongField(TAG_INIT_OPERATOR_PIN, 4));

        addFS();
        addField(new AlphaField(TAG_INIT_MERCHANT_LANG, 2));
    }

    /**
     * Maps each of the fifteen tags to its name without the TAG_INIT_ prefix; any other tag goes
     * to the base class.
     */
    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_INIT_SERIAL:
                return "SERIAL";
            case TAG_INIT_TERMINAL_TYPE:
                return "TERMINAL_TYPE";
            case TAG_INIT_TERM_COUNTRY_CODE:
                return "TERM_COUNTRY_CODE";
            case TAG_INIT_CAPABILITIES:
                return "CAPABILITIES";
            case TAG_INIT_ADDITIONAL:
                return "ADDITIONAL";
            case TAG_INIT_TERM_CURRENCY_CODE:
                return "TERM_CURRENCY_CODE";
            case TAG_INIT_TERM_CURRENCY_EXPO:
                return "TERM_CURRENCY_EXPO";
            case TAG_INIT_MERCHANT_CATEGORY:
                return "MERCHANT_CATEGORY";
            case TAG_INIT_MERCHANT_NAME:
                return "MERCHANT_NAME";
            case TAG_INIT_TRANS_CATEGORY_CODE:
                return "TRANS_CATEGORY_CODE";
            case TAG_INIT_TIMEOUT1:
                return "TIMEOUT1";
            case TAG_INIT_TIMEOUT2:
                return "TIMEOUT2";
            case TAG_INIT_TIMEOUT3:
                return "TIMEOUT3";
            case TAG_INIT_OPERATOR_PIN:
                return "OPERATOR_PIN";
            case TAG_INIT_MERCHANT_LANG:
                return "MERCHANT_LANG";
        }

        return super.getTagStringCode(tag);
    }

    /**
     * Returns true, unlike most packets in this package, which return false here.
     */
    @Override
    public boolean hasResponse() {
        return true;
    }

}
