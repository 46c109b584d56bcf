/*
 * Declares one terminal packet that carries a transaction-completion result. buildData declares an
 * application identifier, three codes and a gratuity amount under tags 47500–47504. The three
 * codes are read back with getLong and turned into the nested enums by their from methods, which
 * return null for any code the enum does not list. getTagStringCode and getValueDescriptionForTag
 * give readable labels for the same tags, and the latter appends the enum constant name after a
 * numeric value.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_CompleteTransaction_47 extends TerminalPacket
{
    /**
     * Tags run consecutively from 47500. Each must stay unique within this packet, because the
     * getters, the switch in getTagStringCode and the checks in getValueDescriptionForTag all find
     * fields by these values.
     */
    public static final int TAG_COMPLETETRANSACTION_APPLICATION_IDENTIFIER = 47500;
    public static final int TAG_COMPLETETRANSACTION_TRANSACTION_RESULT = 47501;
    public static final int TAG_COMPLETETRANSACTION_COMPLETION_ACTION = 47502;
    public static final int TAG_COMPLETETRANSACTION_CARD_CHECKS = 47503;
    public static final int TAG_COMPLETETRANSACTION_GRATUITY_AMOUNT = 47504;

    public Thyron_CompleteTransaction_47(byte[] b) {
        super(b, PacketType.Thyron_CompleteTransaction, false);
    }

    @Override
    public void buildData() {
        // Fields are declared in this order, with addFS() calls between the groups; the three
        // LongField codes follow one another with no addFS() between them.
        addField(new AlphaField(TAG_COMPLETETRANSACTION_APPLICATION_IDENTIFIER, 32));
        addFS();
        addField(new LongField(TAG_COMPLETETRANSACTION_TRANSACTION_RESULT,1));
        addField(new LongField(TAG_COMPLETETRANSACTION_COMPLETION_ACTION,1));
        addField(new LongField(TAG_COMPLETETRANSACTION_CARD_CHECKS,1));
        addFS();
        addField(new BigDecimalField(TAG_COMPLETETRANSACTION_GRATUITY_AMOUNT,12));
    }

    /**
     * Narrows the stored long to int and maps it through from, so a code outside 0–3 gives null;
     * callers must check for null.
     */
    public CompleteTransactionResult getCompleteTransactionResult(){
        return CompleteTransactionResult.from((int)getLong(TAG_COMPLETETRANSACTION_TRANSACTION_RESULT));
    }
    public CompletitionAction getCompletitionAction(){
        return CompletitionAction.from((int)getLong(TAG_COMPLETETRANSACTION_COMPLETION_ACTION));
    }
    public CardChecks getCardChecks(){
        return CardChecks.from((int)getLong(TAG_COMPLETETRANSACTION_CARD_CHECKS));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag){
            case TAG_COMPLETETRANSACTION_APPLICATION_IDENTIFIER: return "APPLICATION_IDENTIFIER";
            case TAG_COMPLETETRANSACTION_TRANSACTION_RESULT: return "TRANSACTION_RESULT";
            case TAG_COMPLETETRANSACTION_COMPLETION_ACTION: return "COMPLETION_ACTION";
            case TAG_COMPLETETRANSACTION_CARD_CHECKS: return "CARD_CHECKS";
            case TAG_COMPLETETRANSACTION_GRATUITY_AMOUNT: return "GRATUITY_AMOUNT";
            default: return super.getTagStringCode(tag);
        }
    }

    @Override
    public String getValueDescriptionForTag(String valueAsString, int tag) {
        int n;
        // A value that is not a plain decimal integer yields an empty description instead of
        // letting NumberFormatException escape.
        try {
           n = Integer.parseInt(valueAsString);
        }catch (NumberFormatException e){
            return "";
        }

        // Each known code becomes its constant name with a leading space, so it can be appended
        // directly to the raw value: "4" under the completion-action tag gives "
        // CAPTURE_REQUIRED". Unknown codes and other tags give "".
        if(tag == TAG_COMPLETETRANSACTION_CARD_CHECKS){
            CardChecks e = CardChecks.from(n);
            if (e!= null){
                return " "+e.name();
            }
            return "";
        }
        if(tag == TAG_COMPLETETRANSACTION_COMPLETION_ACTION){
            CompletitionAction e = CompletitionAction.from(n);
            if (e!= null){
                return " "+e.name();
            }
            return "";
        }
        if(tag == TAG_COMPLETETRANSACTION_TRANSACTION_RESULT){
            CompleteTransactionResult e = CompleteTransactionResult.from(n);
            if (e!= null){
                return " "+e.name();
            }
            return "";
        }
        return "";
    }

    /**
     * Each constant carries the numeric code it stands for, and from matches on that code rather
     * than on ordinal().
     */
    public enum CompleteTransactionResult{
        APPROVED(0),
        DECLINED(1),
        APPROVED_AFTER_REFERRAL(2),
        DEVLINED_AFTER_REFERRAL(3);

        private int value;

        CompleteTransactionResult(int i) {
            value = i;
        }

        public int getValue(){
            return value;
        }

        /**
         * Scans values() linearly and returns the first constant whose code equals v, or null when
         * none does; for example, from(2) gives APPROVED_AFTER_REFERRAL and from(7) gives null.
         */
        public static CompleteTransactionResult from(int v){
            CompleteTransactionResult[] e = CompleteTransactionResult.values();
            for(int i=0; i< e.length; i++){
                if(e[i].getValue() == v) return e[i];
            }
            return null;
        }
    }

    /**
     * The codes are not contiguous: 3 and 5 map to no constant, so from(3) and from(5) return
     * null.
     */
    public enum CompletitionAction{
        NO_CAPTURE_REVERSAL_OR_ADIVCE_IS_REQUIRED(0),
        ADVICE_REQUIRED(1),
        REVERSAL_REQUIRED(2),
        CAPTURE_REQUIRED(4),
        NO_EFT_OR_OFFLINE(6);

        private int value;

        CompletitionAction(int i) {
            value = i;
        }

        public int getValue(){
            return value;
        }

        public static CompletitionAction from(int v){
            CompletitionAction[] e = CompletitionAction.values();
            for(int i=0; i< e.length; i++){
                if(e[i].getValue() == v) return e[i];
            }
            return null;
        }
    }

    /**
     * Only codes 0 and 1 are defined, so getCardChecks returns null for any other value.
     */
    public enum CardChecks{
        NO_CHECKS_REQUIRED(0),
        SIGNATURE_REQUIRED(1);

        private int value;

        CardChecks(int i) {
            value = i;
        }

        public int getValue(){
            return value;
        }

        public static CardChecks from(int v){
            CardChecks[] e = CardChecks.values();
            for(int i=0; i< e.length; i++){
                if(e[i].getValue() == v) return e[i];
            }
            return null;
        }
    }
}
