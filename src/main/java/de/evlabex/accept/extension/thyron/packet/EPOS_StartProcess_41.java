/*
 * Builds the EPOS StartProcess packet, whose layout depends on the two flags the constructor
 * passes to the base class. buildData always declares the process type and entry mode.
 * buildConditionalData adds the date, transaction type and two amounts only when
 * isContactLessOrCashBack is set, and adds the gratuity amount only when allowPromptingGratuity is
 * also set. setProcessType turns a ProcessType constant into the numeric code stored under
 * TAG_PROCESS_TYPE.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.DateField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/*
 * EPOS StartProcess
 */

public class EPOS_StartProcess_41 extends EPOSPacket {

    // PROCESS TYPES
    public enum ProcessType {
        /**
         * The number at the end of each constant's name is the code setProcessType stores; no
         * constants exist for 6 or 7.
         */
        Icc_0,
        Swipe_1,
        IccWithSwipeFallback_2,
        IccWithSwipeNoFallback_3,
        Logon_4,
        CardDetailsTransactionFalback_5,
        ContactlessCardOnly_8,
        ContactlessCardIccSwipeAlowed_9
    }

    public static final int TAG_PROCESS_TYPE = 41000;
    public static final int TAG_POS_ENTRY_MODE = 41001;
    public static final int TAG_TRANSACTION_DATE_TIME = 41002;
    public static final int TAG_TRANSACTION_TYPE = 41003;
    public static final int TAG_AUTHORISED_AMOUNT = 41004;
    public static final int TAG_OTHER_AMOUNT = 41005;
    public static final int TAG_GRATUITY_AMOUNT = 41006;

    /**
     * Constructor
     */
    public EPOS_StartProcess_41(boolean isContactLessOrCashBack, boolean allowPromptingGratuity) {
        super(PacketType.EPOS_StartProcess, 41, false, isContactLessOrCashBack, allowPromptingGratuity);
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_PROCESS_TYPE, 1));
        addField(new LongField(TAG_POS_ENTRY_MODE, 2));
    }

    @Override
    public void buildConditionalData() {
        // When isContactLessOrCashBack is false, nothing is added and allowPromptingGratuity has
        // no effect. When both flags are true, five fields are added, each one after the first
        // preceded by addFS().
        if (isContactLessOrCashBack) {
            addField(new DateField(TAG_TRANSACTION_DATE_TIME, 12));

            addFS();
            addField(new LongField(TAG_TRANSACTION_TYPE, 2));

            addFS();
            // The authorised, other and gratuity amounts are each declared with size 12.
            addField(new LongField(TAG_AUTHORISED_AMOUNT, 12));

            addFS();
            addField(new LongField(TAG_OTHER_AMOUNT, 12));

            if (allowPromptingGratuity) {
                addFS();
                addField(new LongField(TAG_GRATUITY_AMOUNT, 12));
            }
        }
    }

    public void setProcessType(ProcessType processType) {

        // Starts at 0, so Icc_0, which has no case below, stores 0; for example,
        // ContactlessCardOnly_8 stores 8. A null argument throws a NullPointerException at the
        // switch.
        long type = 0;

        switch (processType) {
            case Swipe_1:
                type = 1;
                break;
            case IccWithSwipeFallback_2:
                type = 2;
                break;
            case IccWithSwipeNoFallback_3:
                type = 3;
                break;
            case Logon_4:
                type = 4;
                break;
            case CardDetailsTransactionFalback_5:
                type = 5;
                break;
            case ContactlessCardOnly_8:
                type = 8;
                break;
            case ContactlessCardIccSwipeAlowed_9:
                type = 9;
                break;
        }

        setValue(TAG_PROCESS_TYPE, type);
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_PROCESS_TYPE:
                return "PROCESS_TYPE";
            case TAG_POS_ENTRY_MODE:
                return "POS_ENTRY_MODE";
            case TAG_TRANSACTION_DATE_TIME:
                return "TRANSACTION_DATE_IME";
            case TAG_TRANSACTION_TYPE:
                return "TRANSACTION_TYPE";
            case TAG_AUTHORISED_AMOUNT:
                return "AUTHORISED_AMOUNT";
            case TAG_OTHER_AMOUNT:
                return "OTHER_AMOUNT";
            case TAG_GRATUITY_AMOUNT:
                return "GRATUITY_AMOUNT";
        }

        return super.getTagStringCode(tag);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

}
