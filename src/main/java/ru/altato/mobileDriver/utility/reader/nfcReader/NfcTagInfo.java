/*
 * Carries one task's result: tag geometry, the tag id, read data as sectors of blocks, and a mode
 * naming the operation or MODE_ERROR.
 */
package ru.altato.mobileDriver.utility.reader.nfcReader;

import static ru.altato.mobileDriver.utility.reader.nfcReader.NfcTagInfo.mode.MODE_TAG;

import java.util.ArrayList;

public final class NfcTagInfo {

    public enum mode {
        MODE_TAG,
        MODE_READ_BLOCK,
        MODE_READ_TAG,
        MODE_WRITE_BLOCK,
        MODE_ERROR,
    }

    public static final class Block {
        public byte[] data;
    }

    public static final class Sector {
        public ArrayList<Block> blocks = new ArrayList<>();
    }

    public ArrayList<Sector> sectors = new ArrayList<>();
    /**
     * Set by the single-block read and write tasks; the full tag read fills tagUid instead.
     */
    public byte[] uid;
    public byte[] tagUid;
    public mode mode = MODE_TAG;
    public String[] techList;
    public int sectorCount;
    public int blockCount;
    public int size;
    public String message;
}
