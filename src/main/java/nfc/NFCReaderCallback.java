package nfc;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import ru.altato.mobileDriver.utility.reader.nfcReader.NfcReader;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcTagInfo;

/**
 * Reader-mode callback: keeps the discovered tag for the reader's tasks and reports its uid (a new
 * NfcTagInfo is in MODE_TAG).
 */
public final class NFCReaderCallback implements NfcAdapter.ReaderCallback {
    public final NfcReader reader;

    public NFCReaderCallback(NfcReader reader) {
        this.reader = reader;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // Stored before notifying, so work started from the data handler already finds this tag.
        reader.tag = tag;
        NfcTagInfo info = new NfcTagInfo();
        // Raw uid bytes; the test expects bytes 04 A2 3B 11 to reach the native side as 04A23B11.
        info.uid = tag.getId();
        reader.notifyData(info);
    }
}
