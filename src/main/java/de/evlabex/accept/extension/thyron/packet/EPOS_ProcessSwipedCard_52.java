/*
 * Builds the EPOS ProcessSwipedCard packet, which carries a response code and one transaction
 * result. The constructor sets both values. getTransactionResult reads the stored long back and
 * maps it to a TransactionResult constant.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class EPOS_ProcessSwipedCard_52 extends EPOSPacket {

    public static final int TAG_PROCESS_SWIPED_TRANSACTION_RESULT = 52000;

    public enum TransactionResult {
        COMPLETED(0),
        DECLINED (1),
        CANCELLED (2),
        VOID (3),
        REFERRAL_NEEDED (4),
        SIGNATURE_CHECK (5);

        private int value;
        TransactionResult(int result) {
            value = result;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans values() in order; from(4) gives REFERRAL_NEEDED, and any code outside 0 to 5
         * gives null.
         */
        public static TransactionResult from (int val) {
            for (int i = 0; i < TransactionResult.values().length; i++) {
                if (TransactionResult.values()[i].value == val)
                    return TransactionResult.values()[i];
            }
            return null;
        }
    }

    /**
     * The response code is set before result.getValue() is called, so a null result throws a
     * NullPointerException after the response code is already in place.
     */
    public EPOS_ProcessSwipedCard_52(BasePacket.ResponseCode responseCode, TransactionResult result) {
        super(PacketType.EPOS_ProcessSwipedCard, 52, true);
        setResponseCode(responseCode);
        setValue(TAG_PROCESS_SWIPED_TRANSACTION_RESULT, (long) result.getValue());
    }

    @Override
    public void buildData() {
        // The result codes 0 to 5 all fit this one-digit field.
        addField(new LongField(TAG_PROCESS_SWIPED_TRANSACTION_RESULT, 1));
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    public TransactionResult getTransactionResult() {
        // The stored long is narrowed to int before the lookup, so a stored 5 gives
        // SIGNATURE_CHECK and an unmatched value gives null.
        return TransactionResult.from((int) getLong(TAG_PROCESS_SWIPED_TRANSACTION_RESULT));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_PROCESS_SWIPED_TRANSACTION_RESULT:
                return "PROCESS_SWIPED_TRANSACTION_RESULT";
        }
        return super.getTagStringCode(tag);
    }
}
