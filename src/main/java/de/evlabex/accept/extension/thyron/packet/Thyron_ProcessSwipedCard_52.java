/*
 * Declares a packet for a processed swiped card: an ICC fallback flag, the masked and encrypted
 * track 2 with its KSN, a gratuity amount, and a PIN with its own KSN, under tags 52500–52506.
 * getTagStringCode maps each of the seven tags to a label and defers other tags to the superclass.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_ProcessSwipedCard_52 extends TerminalPacket
{
    public static final int TAG_PROCESS_SWIPED_ICC_FALLBACK = 52500;
    public static final int TAG_PROCESS_SWIPED_MASKED_TRACK2 = 52501;
    public static final int TAG_PROCESS_SWIPED_ENCRYPTED_TRACK2 = 52502;
    /**
     * There are two distinct KSN tags, 52503 for the track data and 52506 for the PIN, so each
     * value keeps its own serial.
     */
    public static final int TAG_PROCESS_SWIPED_TRACK2_KSN = 52503;
    public static final int TAG_PROCESS_SWIPED_GRATUITY = 52504;
    public static final int TAG_PROCESS_SWIPED_PIN = 52505;
    public static final int TAG_PROCESS_SWIPED_PIN_KSN = 52506;

    public Thyron_ProcessSwipedCard_52(byte[] b) {
        super(b, PacketType.Thyron_ProcessSwipedCard, false);
    }

    @Override
    public void buildData() {
        // The fallback flag is followed directly by the masked track with no separator call.
        // addUS() joins the three track values and also the PIN with its KSN, while addFS()
        // divides the track group, the gratuity and the PIN group.
        addField(new LongField(TAG_PROCESS_SWIPED_ICC_FALLBACK, 1));
        addField(new AlphaField(TAG_PROCESS_SWIPED_MASKED_TRACK2, 40));
        addUS();
        addField(new AlphaField(TAG_PROCESS_SWIPED_ENCRYPTED_TRACK2, 2048));
        addUS();
        addField(new AlphaField(TAG_PROCESS_SWIPED_TRACK2_KSN, 20));
        addFS();
        addField(new BigDecimalField(TAG_PROCESS_SWIPED_GRATUITY, 12));
        addFS();
        addField(new AlphaField(TAG_PROCESS_SWIPED_PIN, 16));
        addUS();
        addField(new AlphaField(TAG_PROCESS_SWIPED_PIN_KSN, 20));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_PROCESS_SWIPED_ICC_FALLBACK: return "SWIPED_ICC_FALLBACK";
            case TAG_PROCESS_SWIPED_MASKED_TRACK2: return "SWIPED_MASKED_TRACK2";
            case TAG_PROCESS_SWIPED_ENCRYPTED_TRACK2: return "SWIPED_ENCRYPTED_TRACK2";
            case TAG_PROCESS_SWIPED_TRACK2_KSN: return "SWIPED_TRACK2_KSN";
            case TAG_PROCESS_SWIPED_GRATUITY: return "SWIPED_GRATUITY";
            case TAG_PROCESS_SWIPED_PIN: return "SWIPED_PIN";
            case TAG_PROCESS_SWIPED_PIN_KSN: return "SWIPED_PIN_KSN";
            default: return super.getTagStringCode(tag);
        }
    }
}
