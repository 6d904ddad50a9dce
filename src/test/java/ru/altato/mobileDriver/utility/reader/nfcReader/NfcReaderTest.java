/*
 * Tests NfcReader under Robolectric against a MifareCard whose keys and blocks are held in memory.
 * Each test builds a fresh reader whose callback appends data to results and error messages to
 * errors in arrival order, so the asserts find each event by its index in those lists. Commands go
 * through perform on sector 0, block 2, and a write waits until the reader's task stops running.
 */
package ru.altato.mobileDriver.utility.reader.nfcReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import events.CallbackEvent;
import host.MifareCard;
import readers.PackageNames;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcTagInfo.mode;
import ru.altato.mobileDriver.Waits;

@RunWith(RobolectricTestRunner.class)
public class NfcReaderTest {
    /**
     * Tag discoveries and finished commands land here: the discovery of the card is index 0, and
     * each later successful command adds one entry.
     */
    private final List<NfcTagInfo> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Every sector's key A starts as MifareClassic.KEY_DEFAULT; block 2 lies in sector 0 (2 / 4 =
     * 0), so authenticating sector 0 opens it.
     */
    private final MifareCard card = new MifareCard(new byte[]{0x04, 0x11, 0x22, 0x33});
    private NfcReader reader;

    @Before
    public void makeReader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reader = new NfcReader(activity, new PackageNames.ReaderCallback<NfcTagInfo, NfcReaderSettings>() {
            public void onData(CallbackEvent<NfcTagInfo> e) {
                results.add(e.data);
            }

            public void onError(Exception e) {
                errors.add(e.getMessage());
            }

            public void onSettings(NfcReaderSettings s) {
            }
        });
    }

    // a command on sector 0, block 2
    private void perform(NfcReaderSettings.action action, byte[] key, byte[] data) {
        NfcReaderSettings settings = new NfcReaderSettings();
        settings.nfcAction = action;
        settings.sector = 0;
        settings.block = 2;
        settings.key = key;
        settings.data = data;
        reader.perform(settings);
    }

    private void write(byte[] data, byte[] key) throws InterruptedException {
        perform(NfcReaderSettings.action.ACT_WRITE, key, data);
        // Polls, with a limit of 2000, until the task ends, so the assert after it sees the block
        // in card.blocks and the next command is not refused as busy.
        Waits.until(() -> !reader.task.running, 2000);
    }

    private void readBlock(byte[] key) {
        perform(NfcReaderSettings.action.ACT_READ, key, null);
    }

    @Test
    public void aBlockWriteIsPaddedOrCutToSixteenBytes() throws Exception {
        // The card must be in the field before any command, and its discovery is results index 0,
        // carrying the card's uid.
        reader.readerCallback.onTagDiscovered(card.tag());
        assertArrayEquals(card.uid, results.get(0).uid);
        // Nineteen bytes go in, but block 2 keeps only the first sixteen.
        write("0123456789ABCDEFXYZ".getBytes(), MifareClassic.KEY_DEFAULT);
        assertEquals("0123456789ABCDEF", new String(card.blocks[2]));
        write("abc".getBytes(), MifareClassic.KEY_DEFAULT);
        // The three bytes of "abc" are followed by thirteen zero bytes to fill the block.
        assertArrayEquals(Arrays.copyOf("abc".getBytes(), 16), card.blocks[2]);
        // Index 2 is the second write, after the discovery (0) and the first write (1).
        assertEquals("nfc writed success", results.get(2).message);
        assertEquals(0, errors.size());
    }

    @Test
    public void oneTaskAtATimeAndEachFailureReported() throws Exception {
        // With no tag discovered, the error is reported before perform returns, since the assert
        // runs with no wait.
        readBlock(MifareClassic.KEY_DEFAULT);
        assertEquals(Arrays.asList("no tag specified"), errors);

        reader.readerCallback.onTagDiscovered(card.tag());
        readBlock(MifareClassic.KEY_DEFAULT);
        // Sent while the first read's task still runs, so it is refused as errors index 1 and is
        // not queued.
        readBlock(MifareClassic.KEY_DEFAULT);
        assertEquals("task is progress, please try later", errors.get(1));
        Waits.until(() -> !reader.task.running, 2000);
        // The first read's result comes right after the discovery at index 0.
        assertEquals(mode.MODE_READ_BLOCK, results.get(1).mode);

        // Sector 0's key A is still the default, so both this write and the read after it fail
        // authentication, as errors 2 and 3.
        write("abc".getBytes(), new byte[]{1, 2, 3, 4, 5, 6});
        readBlock(new byte[]{1, 2, 3, 4, 5, 6});
        Waits.until(() -> !reader.task.running, 2000);
        assertEquals(Arrays.asList("authentication failed", "authentication failed"), errors.subList(2, 4));

        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x00);
        // A tag whose tech list holds only NfcA, with sak 0, is set on the reader's field directly
        // in place of the discovered card.
        reader.tag = Tag.createMockTag(card.uid, new int[]{TagTechnology.NFC_A}, new Bundle[]{nfcA}, 0L);
        readBlock(MifareClassic.KEY_DEFAULT);
        Waits.until(() -> !reader.task.running, 2000);
        assertEquals("unsupported tag", errors.get(4));
    }
}
