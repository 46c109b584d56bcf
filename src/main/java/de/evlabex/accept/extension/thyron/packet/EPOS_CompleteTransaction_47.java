/*
 * Defines EPOS packet 47 for completing a transaction, carrying one attendant-action code. Callers
 * pick an AttendantAction, and setAttendantAction stores its number in the single LongField. For
 * logs, getTagStringCode names that tag and getValueDescriptionForTag turns a stored number back
 * into the action name.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Command 47: Complete Transaction
 */
public class EPOS_CompleteTransaction_47 extends EPOSPacket {

    public enum AttendantAction {
        NO_ACTION(0),
        SIGNATURECHECK_REQUIRED(1),
        REFERRAL_NEEDED(2);
        private int value;

        AttendantAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the three constants; a value with no match, such as 5, yields null.
         */
        public static AttendantAction from(int value) {
            AttendantAction[] attendantActions = values();
            for (int i = 0; i < attendantActions.length; i++) {
                if (attendantActions[i].getValue() == value) {
                    return attendantActions[i];
                }
            }
            return null;
        }
    }

    public static final int TAG_COMPLETETRANSACTION_Attendant_Action = 47000;

    public EPOS_CompleteTransaction_47() {
        super(PacketType.EPOS_CompleteTransaction, 47, true);
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_COMPLETETRANSACTION_Attendant_Action, 1));
    }

    public void setAttendantAction(AttendantAction action) {
        // Stores the enum's number as a long, so REFERRAL_NEEDED is written as 2; a null action
        // throws NullPointerException.
        setValue(TAG_COMPLETETRANSACTION_Attendant_Action, (long) action.getValue());
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_COMPLETETRANSACTION_Attendant_Action:
                return "Attendant_Action";
        }
        return super.getTagStringCode(tag);
    }

    @Override
    public String getValueDescriptionForTag(String value, int tag) {
        // Only the attendant-action tag gets a description. Any other tag, a non-numeric value or
        // an unknown number gives an empty string, while "2" gives " REFERRAL_NEEDED" with a
        // leading space.
        if (tag != TAG_COMPLETETRANSACTION_Attendant_Action) {
            return "";
        }
        int intValue = 0;
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return "";
        }
        AttendantAction action = AttendantAction.from(intValue);
        if (action == null) {
            return "";
        }
        return " " + action.name();
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
