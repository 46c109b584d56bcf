/*
 * Defines packet 53 for swiped-card transaction data, carrying an authorised amount and one byte
 * of constraint-check flags separated by addFS. The caller supplies the response code at
 * construction. Flags are set through a ConstraintChecks object, whose getValue packs four
 * booleans into that byte. The tags are named for logs, and no response is expected.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.HexField;

/**
 * Command 53: Get Swiped Transaction Data
 */
public class EPOS_GetSwipedTransactionData_53 extends EPOSPacket {

    public static final int TAG_GET_SWIPED_AMOUNT = 53000;
    public static final int TAG_GET_SWIPED_CONSTRAINT = 53001;

    public EPOS_GetSwipedTransactionData_53(BasePacket.ResponseCode resposeCode) {
        super(PacketType.EPOS_GetSwipedTransactionData, 53, true);
        setResponseCode(resposeCode);
    }

    @Override
    public void buildData() {
        addField(new BigDecimalField(TAG_GET_SWIPED_AMOUNT, 12));
        addFS();
        addField(new HexField(TAG_GET_SWIPED_CONSTRAINT, 1, 8));
    }

    public void setConstraintChecks(ConstraintChecks constraintChecks) {
        // A null argument throws NullPointerException. The flags are read once into a new byte
        // array, so later changes to the ConstraintChecks object do not reach the packet unless
        // this is called again.
        setValue(TAG_GET_SWIPED_CONSTRAINT,constraintChecks.getValue());
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_GET_SWIPED_AMOUNT:
                return "SWIPED_AUTHORISED_AMOUNT";
            case TAG_GET_SWIPED_CONSTRAINT:
                return "SWIPED_CONSTRAINT_CHECKS";
        }
        return super.getTagStringCode(tag);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    /**
     * Plain holder of four flags, all false by default, that the packet turns into its constraint
     * byte.
     */
    public static class ConstraintChecks {
        private boolean allowOnlinePINBypass = false;
        private boolean requestOnlinePIN = false;
        private boolean allowDCC = false;
        private boolean promptForGratuity = false;

        public void setAllowOnlinePINBypass(boolean allowOnlinePINBypass) {
            this.allowOnlinePINBypass = allowOnlinePINBypass;
        }

        public void setRequestOnlinePIN(boolean requestOnlinePIN) {
            this.requestOnlinePIN = requestOnlinePIN;
        }

        public void setAllowDCC(boolean allowDCC) {
            this.allowDCC = allowDCC;
        }

        public void setPromptForGratuity(boolean promptForGratuity) {
            this.promptForGratuity = promptForGratuity;
        }

        public byte[] getValue() {
            // Each enabled flag ORs in its own bit, so enabling DCC and online PIN request gives
            // 0x02 | 0x04 = 0x06, and all false leaves 0x00.
            byte flag = 0x00;
            if (promptForGratuity) {
                flag |= 0x01;
            }
            if (allowDCC) {
                flag |= 0x02;
            }
            if (requestOnlinePIN) {
                flag |= 0x04;
            }
            if (allowOnlinePINBypass) {
                flag |= 0x08;
            }
            return new byte[]{flag};
        }
    }
}
