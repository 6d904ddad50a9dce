package host;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for a MIFARE Classic 1K card, a device this machine lacks: 16 sectors of 4 blocks of 16
 * bytes in memory, key A of each sector (MifareClassic.KEY_DEFAULT unless its caller sets another),
 * and the Tag that a reader sees with the card in its field (tech list NfcA and MifareClassic, no
 * Ndef). Its shadows (robolectric.properties) give android.nfc.tech.MifareClassic the card's
 * answers: a block is read or written only after key A of its sector was accepted.
 */
public final class MifareCard {
    private static final Map<String, MifareCard> inField = new HashMap<>();

    public final byte[] uid;
    public final byte[][] blocks = new byte[64][16];
    public final byte[][] keysA = new byte[16][];

    public MifareCard(byte[] uid) {
        this.uid = uid;
        Arrays.fill(keysA, MifareClassic.KEY_DEFAULT);
    }

    // the Tag the NFC adapter reports while this card is in its field
    public Tag tag() {
        inField.put(Arrays.toString(uid), this);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        return Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC}, new Bundle[]{nfcA, new Bundle()}, 0L);
    }

    @Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
    public static class ShadowTagTechnology {
        @RealObject
        Object real;
        boolean connected = false;
        int authenticatedSector = -1;

        MifareCard card() throws IOException {
            MifareCard card = inField.get(Arrays.toString(((TagTechnology) real).getTag().getId()));
            if (card == null)
                throw new IOException("Tag was lost.");
            return card;
        }

        @Implementation
        protected void connect() throws IOException {
            card();
            connected = true;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected void close() {
            connected = false;
            authenticatedSector = -1;
        }
    }

    @Implements(MifareClassic.class)
    public static class ShadowMifareClassic extends ShadowTagTechnology {

        @Implementation
        protected boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
            // Without connect(), this shadow returns false. Android's MifareClassic throws
            // IllegalStateException instead.
            authenticatedSector = connected && Arrays.equals(card().keysA[sector], key) ? sector : -1;
            return authenticatedSector == sector;
        }

        @Implementation
        protected byte[] readBlock(int blockIndex) throws IOException {
            return block(blockIndex).clone();
        }

        @Implementation
        protected void writeBlock(int blockIndex, byte[] data) throws IOException {
            // Longer data is cut to 16 bytes here. Android's writeBlock rejects any length but 16
            // with IllegalArgumentException.
            System.arraycopy(data, 0, block(blockIndex), 0, 16);
        }

        private byte[] block(int blockIndex) throws IOException {
            if (!connected || blockIndex / 4 != authenticatedSector)
                throw new IOException("Transceive failed");
            return card().blocks[blockIndex];
        }
    }
}
