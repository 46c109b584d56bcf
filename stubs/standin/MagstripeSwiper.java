package standin;

import de.evlabex.accept.sdk.swiper.Card;
import de.evlabex.accept.sdk.swiper.DecryptedCard;
import de.evlabex.accept.sdk.swiper.EncryptedCard;
import de.evlabex.accept.sdk.swiper.Swiper;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a magnetic-stripe reader (a device, not rebuilt). It reads only while plugged in,
 * as the SDK's headset and Bluetooth receivers tell it, and gives a card's stripe (tracks 1 and 2
 * built from its number, expiry and holder) as the reader's raw data: in the clear, or with the
 * tracks masked and encrypted under a key serial number that counts up with each swipe. It
 * encrypts as the terminal stand-in does (SpireTerminal.encrypt).
 */
public class MagstripeSwiper implements Swiper {

    private final String info;
    private boolean plugged;
    private int swipes;

    public MagstripeSwiper(String info) {
        this.info = info;
    }

    @Override
    public void onHeadsetChanged(boolean connected) {
        plugged = connected;
    }

    @Override
    public String getSwiperInfo() {
        return info;
    }

    /** @return the card swiped, read in the clear; null while the reader is unplugged */
    public Card swipe(String pan, String expiry, String holder) {
        return plugged ? new DecryptedCard((track1(pan, expiry, holder) + track2(pan, expiry)).getBytes(StandardCharsets.ISO_8859_1), false) {
        } : null;
    }

    /** @return the card swiped, its tracks masked and encrypted; null while the reader is unplugged */
    public Card swipeEncrypted(String pan, String expiry, String holder) {
        if (!plugged)
            return null;
        String track1 = track1(pan, expiry, holder), track2 = track2(pan, expiry);
        String masked = pan.substring(0, 4) + pan.substring(4, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
        String body = "%*" + masked + track1.substring(2 + pan.length()) + ";" + masked + track2.substring(1 + pan.length());
        String encrypted = SpireTerminal.encrypt(padded(track1)) + SpireTerminal.encrypt(padded(track2));
        String ksn = String.format("FFFF9876543210E%05X", ++swipes);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int length = body.length() + encrypted.length() / 2 + ksn.length() / 2;
        // header: start, data length (low byte first), two spare bytes, track lengths, masked
        // tracks 1 and 2, encrypted tracks 1 and 2 with a key serial number
        data.write(new byte[]{2, (byte) length, (byte) (length >> 8), 0, 0,
                (byte) track1.length(), (byte) track2.length(), 0, 0b011, (byte) 0b10000011}, 0, 10);
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        data.write(bytes, 0, bytes.length);
        bytes = EmvUtils.fromHexString(encrypted + ksn);
        data.write(bytes, 0, bytes.length);
        // check value and end
        data.write(new byte[]{0, 0, 3}, 0, 3);
        EncryptedCard card = new EncryptedCard(data.toByteArray(), false);
        card.setEncryptionContext("dukpt", "1", "3des");
        return card;
    }

    private static String track1(String pan, String expiry, String holder) {
        return "%B" + pan + "^" + holder + "^" + expiry + "101?";
    }

    private static String track2(String pan, String expiry) {
        return ";" + pan + "=" + expiry + "101?";
    }

    private static String padded(String track) {
        StringBuilder padded = new StringBuilder(track);
        while (padded.length() % 8 != 0)
            padded.append('\0');
        return padded.toString();
    }

}
