package ru.altato.mobileDriver.utility.reader.nfcReader;

import static ru.altato.mobileDriver.utility.reader.nfcReader.NfcReaderSettings.action.ACT_NONE;
import static ru.altato.mobileDriver.utility.reader.nfcReader.NfcReaderSettings.dataType.DATA_RAW;

/**
 * Settings for one perform call; -1 in sector and block means unset, which perform uses to choose
 * between a full tag read and a single block read.
 */
public final class NfcReaderSettings {

    public enum action {
        ACT_NONE,
        ACT_WRITE,
        ACT_READ
    }

    public enum dataType {
        DATA_RAW, // raw data bytes
        DATA_NdefMessage // Android specific message
    }

    public int sector = -1;
    public int block = -1;
    public byte[] data = null;
    public dataType nfcDataType = DATA_RAW;
    public byte[] key = null;
    public action nfcAction = ACT_NONE;
}
