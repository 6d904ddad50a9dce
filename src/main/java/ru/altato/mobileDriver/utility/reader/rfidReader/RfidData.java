/*
 * Result record the RFID driver hands to its callback; the mode says which field holds the
 * payload, and success is true only when the mode-only constructor is used.
 */
package ru.altato.mobileDriver.utility.reader.rfidReader;

public final class RfidData {
    public String epc = "";
    public mode dataMode = mode.MODE_TAG;
    public int powerLevel = -1;
    public String content = "";
    public String packId = "";
    public boolean success = false;

    public enum mode {
        MODE_PACK_ID, MODE_TAG, MODE_READ, MODE_READ_ALL, MODE_WRITE, MODE_SETS
    }

    public RfidData(int powerLevel) {
        this.powerLevel = powerLevel;
        dataMode = mode.MODE_SETS;
    }

    public RfidData() {
    }

    /**
     * Routes one string into the field the mode implies: for example ("1", MODE_PACK_ID) fills
     * packId, while MODE_READ_ALL and MODE_SETS fill content and the tag modes fill epc.
     */
    public RfidData(String content, mode mode) {
        switch (mode) {
            case MODE_TAG:
            case MODE_READ:
            case MODE_WRITE:
                this.epc = content;
                break;
            case MODE_READ_ALL:
            case MODE_SETS:
                this.content = content;
                break;
            case MODE_PACK_ID:
                this.packId = content;
                break;
        }
        this.dataMode = mode;
    }

    public RfidData(mode mode) {
        this.dataMode = mode;
        this.success = true;
    }
}
