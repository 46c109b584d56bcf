/*
 * Defines packet 42, which carries application data for a card transaction: date, type, amounts,
 * identifiers, TAC values, risk parameters, TDOL, DDOL and two flag bytes. The caller gives the
 * response code at construction. The two flag bytes are filled bit by bit through the add and
 * remove methods. Each of these reads the current byte with getHexArray, treats a negative byte as
 * not set, and writes a new one-byte array back. The two enums name the bits of those bytes, and
 * getTagStringCode names every tag for logs.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.DateField;
import de.evlabex.accept.extension.thyron.fields.HexField;
import de.evlabex.accept.extension.thyron.fields.LongField;
import de.evlabex.accept.sdk.L;

/**
 * Command 42: Get Transaction App Data
 */
public class EPOS_GetTransactionAppData_42 extends EPOSPacket {
    /**
     * Bits of the constraint-check byte, one distinct bit each. Note that 0x02 here means
     * CheckTransactionLog, while the swiped-data packet uses 0x02 for DCC.
     */
    public enum ConstraintChecksICC {
        AllowPINEntryBypass(0x01),
        CheckTransactionLog(0x02),
        CheckExceptionFile(0x04),
        AllowDCC(0x08);
        final int value;

        ConstraintChecksICC(int value) {
            this.value = value;
        }

        /**
         * Matches a single bit only: 0x04 gives CheckExceptionFile, while a combined byte such as
         * 0x05, or an unknown value, gives null.
         */
        public static ConstraintChecksICC from(int value) {
            ConstraintChecksICC[] values = ConstraintChecksICC.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].getValue() == value) {
                    return values[i];
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Bits of the second flag byte; only the two lowest bits are named.
     */
    public enum AdditionalConstraintChecksICC {
        PerformQuickRefunds(0x01),
        PromptForGratuity(0x02);
        final int value;

        AdditionalConstraintChecksICC(int value) {
            this.value = value;
        }

        /**
         * Same single-value lookup as ConstraintChecksICC.from, so 0x03 yields null.
         */
        public static AdditionalConstraintChecksICC from(int value) {
            AdditionalConstraintChecksICC[] addiValues = values();
            for (int i = 0; i < addiValues.length; i++) {
                if (addiValues[i].getValue() == value) {
                    return addiValues[i];
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Tags run from 42000 to 42020 in the same order in which buildData adds their fields.
     */
    public static final int TAG_GETAPP_DATE = 42000;
    public static final int TAG_GETAPP_TRANSACTION_TYPE = 42001;
    public static final int TAG_GETAPP_AMOUNT = 42002;
    public static final int TAG_GETAPP_OTHER_AMOUNT = 42003;
    public static final int TAG_GETAPP_ACQUIRER_ID = 42004;
    public static final int TAG_GETAPP_TERMINAL_ID = 42005;
    public static final int TAG_GETAPP_MERCHANT_ID = 42006;
    public static final int TAG_GETAPP_APP_VERSION_NO = 42007;
    public static final int TAG_GETAPP_TAC_DEFAULT = 42008;
    public static final int TAG_GETAPP_TAC_DENIAL = 42009;
    public static final int TAG_GETAPP_TAC_ONLINE = 42010;
    public static final int TAG_GETAPP_RISK_MANAGMENT = 42011;
    public static final int TAG_GETAPP_FORCE_ONLINE = 42012;
    public static final int TAG_GETAPP_TARGET_PERCENTAGE = 42013;
    public static final int TAG_GETAPP_MAX_TARGET_PERCENTAGE = 42014;
    public static final int TAG_GETAPP_THRESHOLD_VALUE = 42015;
    public static final int TAG_GETAPP_FLOOR_LIMIT = 42016;
    public static final int TAG_GETAPP_TDOL = 42017;
    public static final int TAG_GETAPP_DDOL = 42018;
    public static final int TAG_GETAPP_CONSTRAINT_CHECKS = 42019;
    public static final int TAG_GETAPP_ADDITIONAL_CONSTRAINT = 42020;

    public EPOS_GetTransactionAppData_42(BasePacket.ResponseCode code) {
        super(PacketType.EPOS_GetTransactionAppData, 42, true);
        setResponseCode(code);
    }

    @Override
    public void buildData() {
        // Every field declared with length -1 is followed by addFS. Some fixed-length fields run
        // together without one: DATE, TRANSACTION_TYPE and AMOUNT; TERMINAL_ID with MERCHANT_ID;
        // and APP_VERSION_NO through TAC_ONLINE into RISK_MANAGMENT. AMOUNT is a LongField here,
        // unlike the BigDecimalField amounts in the other packets.
        addField(new DateField(TAG_GETAPP_DATE, 12));
        addField(new LongField(TAG_GETAPP_TRANSACTION_TYPE, 2));
        addField(new LongField(TAG_GETAPP_AMOUNT, 12));
        addFS();
        addField(new LongField(TAG_GETAPP_OTHER_AMOUNT, 12));
        addFS();
        addField(new BigDecimalField(TAG_GETAPP_ACQUIRER_ID, -1));
        addFS();
        addField(new AlphaField(TAG_GETAPP_TERMINAL_ID, 8));
        addField(new AlphaField(TAG_GETAPP_MERCHANT_ID, -1));
        addFS();
        addField(new AlphaField(TAG_GETAPP_APP_VERSION_NO, 4));
        addField(new AlphaField(TAG_GETAPP_TAC_DEFAULT, 10));
        addField(new AlphaField(TAG_GETAPP_TAC_DENIAL, 10));
        addField(new AlphaField(TAG_GETAPP_TAC_ONLINE, 10));
        addField(new AlphaField(TAG_GETAPP_RISK_MANAGMENT, -1));
        addFS();
        addField(new LongField(TAG_GETAPP_FORCE_ONLINE, 1));
        addFS();
        addField(new LongField(TAG_GETAPP_TARGET_PERCENTAGE, 2));
        addFS();
        addField(new LongField(TAG_GETAPP_MAX_TARGET_PERCENTAGE, 2));
        addFS();
        addField(new BigDecimalField(TAG_GETAPP_THRESHOLD_VALUE, -1));
        addFS();
        addField(new BigDecimalField(TAG_GETAPP_FLOOR_LIMIT, -1));
        addFS();
        addField(new AlphaField(TAG_GETAPP_TDOL, -1));
        addFS();
        addField(new AlphaField(TAG_GETAPP_DDOL, -1));
        addFS();
        addField(new HexField(TAG_GETAPP_CONSTRAINT_CHECKS, 1, 8));
        addFS();
        addField(new HexField(TAG_GETAPP_ADDITIONAL_CONSTRAINT, 1, 8));
    }

    @Override
    public String getTagStringCode(int tag) {
        // Unknown tags fall through to the superclass naming.
        switch (tag) {
            case TAG_GETAPP_DATE:
                return "DATE";
            case TAG_GETAPP_TRANSACTION_TYPE:
                return "TRANSACTION_TYPE";
            case TAG_GETAPP_AMOUNT:
                return "AMOUNT";
            case TAG_GETAPP_OTHER_AMOUNT:
                return "OTHER_AMOUNT";
            case TAG_GETAPP_ACQUIRER_ID:
                return "ACQUIRER_ID";
            case TAG_GETAPP_TERMINAL_ID:
                return "TERMINAL_ID";
            case TAG_GETAPP_MERCHANT_ID:
                return "MERCHANT_ID";
            case TAG_GETAPP_APP_VERSION_NO:
                return "APP_VERSION_NO";
            case TAG_GETAPP_TAC_DEFAULT:
                return "TAC_DEFAULT";
            case TAG_GETAPP_TAC_DENIAL:
                return "TAC_DENIAL";
            case TAG_GETAPP_TAC_ONLINE:
                return "TAC_ONLINE";
            case TAG_GETAPP_RISK_MANAGMENT:
                return "RISK_MANAGMENT";
            case TAG_GETAPP_FORCE_ONLINE:
                return "FORCE_ONLINE";
            case TAG_GETAPP_TARGET_PERCENTAGE:
                return "TARGET_PERCENTAGE";
            case TAG_GETAPP_MAX_TARGET_PERCENTAGE:
                return "MAX_TARGET_PERCENTAGE";
            case TAG_GETAPP_THRESHOLD_VALUE:
                return "THRESHOLD_VALUE";
            case TAG_GETAPP_FLOOR_LIMIT:
                return "FLOOR_LIMIT";
            case TAG_GETAPP_TDOL:
                return "TDOL";
            case TAG_GETAPP_DDOL:
                return "DDOL";
            case TAG_GETAPP_CONSTRAINT_CHECKS:
                return "CONSTRAINT_CHECKS";
            case TAG_GETAPP_ADDITIONAL_CONSTRAINT:
                return "ADDITIONAL_CONSTRAINT";
        }
        return super.getTagStringCode(tag);
    }

    public void addConstraintCheck(ConstraintChecksICC checkToAdd) {
        int byteToAdd = checkToAdd.getValue();
        // Reads only element 0; an empty array would throw ArrayIndexOutOfBoundsException.
        byte currentValue = getHexArray(TAG_GETAPP_CONSTRAINT_CHECKS)[0];
        // if not set use 0x00
        if (currentValue < 0x00) {
            // A negative byte (0x80 to 0xFF, including the 0xFF the remove methods store) counts
            // as not set, so the new flag starts from zero: adding AllowDCC to 0xFF gives 0x08.
            currentValue = 0x00;
        }
        // Adding sets the bit without touching the others: 0x01 with CheckExceptionFile (0x04)
        // becomes 0x05, and adding the same check twice leaves the byte unchanged.
        byte nextValue = (byte) (currentValue | byteToAdd);
        L.d(this, "flag: " + nextValue);
        setValue(TAG_GETAPP_CONSTRAINT_CHECKS, new byte[]{nextValue});
    }

    public void removeConstraintCheck(ConstraintChecksICC checkToRemove) {
        int byteToRemove = checkToRemove.getValue();
        byte currentValue = getHexArray(TAG_GETAPP_CONSTRAINT_CHECKS)[0];
        // is not set? then we don't have to remove anything
        if (currentValue < 0x00) {
            // There is nothing to clear when the byte is negative, which covers the 0xFF written
            // below.
            return;
        }
        byte removeMask = (byte) ~byteToRemove;
        // Masks off only the requested bit: removing CheckTransactionLog (0x02) from 0x05 leaves
        // 0x05 because that bit was already clear, while removing 0x01 gives 0x04.
        byte nextValue = (byte) (currentValue & removeMask);
        // if we removed everything then remove the whole field
        if (nextValue == 0x00) {
            // An emptied byte is stored as 0xFF rather than 0x00, which reads back as negative and
            // therefore as not set: removing 0x04 from 0x04 yields 0xFF.
            nextValue = (byte) 0xFF;
        }
        setValue(TAG_GETAPP_CONSTRAINT_CHECKS, new byte[]{nextValue});
    }

    public void addAdditionalConstraintCheck(AdditionalConstraintChecksICC checkToAdd) {
        int byteToAdd = checkToAdd.getValue();
        // Same read-modify-write as addConstraintCheck, applied to the second flag byte:
        // PromptForGratuity on an unset byte gives 0x02.
        byte currentValue = getHexArray(TAG_GETAPP_ADDITIONAL_CONSTRAINT)[0];
        // if not set use 0x00
        if (currentValue < 0x00) {
            currentValue = 0x00;
        }
        byte nextValue = (byte) (currentValue | byteToAdd);
        setValue(TAG_GETAPP_ADDITIONAL_CONSTRAINT, new byte[]{nextValue});
    }

    public void removeAdditionalConstraintCheck(AdditionalConstraintChecksICC checkToRemove) {
        int byteToRemove = checkToRemove.getValue();
        // Mirrors removeConstraintCheck: removing PerformQuickRefunds from 0x03 leaves 0x02, and
        // removing the last set bit stores 0xFF.
        byte currentValue = getHexArray(TAG_GETAPP_ADDITIONAL_CONSTRAINT)[0];
        // is not set? then we don't have to remove anything
        if (currentValue < 0x00) {
            return;
        }
        byte removeMask = (byte) ~byteToRemove;
        byte nextValue = (byte) (currentValue & removeMask);
        // if we removed everything then remove the whole field
        if (nextValue == 0x00) {
            nextValue = (byte) 0xFF;
        }
        setValue(TAG_GETAPP_ADDITIONAL_CONSTRAINT, new byte[]{nextValue});
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

}
