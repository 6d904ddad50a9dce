/*
 * Request object passed to the driver's set and get, where param selects the operation. Value
 * carries a setting or flag, and tagData carries the EPC, offset, length, memory bank and user
 * data for tag reads and writes. Each constructor fills at most one of value or tagData and leaves
 * the other null.
 */
package ru.altato.mobileDriver.utility.reader.rfidReader;

import ru.altato.mobileDriver.utility.reader.Value;

public final class RfidReaderCommand {
    public RfidReaderParams param;
    public RfidReaderCommand.TagParams tagData;
    public Value value;

    public RfidReaderCommand() {
        this.param = RfidReaderParams.POWER_LEVEL;
        this.value = null;
    }

    public RfidReaderCommand(RfidReaderParams param, Value value) {
        this.param = param;
        this.value = value;
    }

    public RfidReaderCommand(RfidReaderParams param, RfidReaderCommand.TagParams params) {
        this.param = param;
        this.tagData = params;
    }

    public static final class TagParams {
        public String epc = "";
        public String tid = "";
        public String userData = "";
        public int memBank = 0;
        public int nTimeout = 1000;
        public int offset = 0;
        public int length = 32;

        public TagParams() {
        }

        /**
         * Multi-line dump that the WRITE path logs before broadcasting.
         */
        @Override
        public final String toString() {
            return "\nEPC: " + epc + "\nTID: " + tid + "\nuserData: " + userData + "\nmemBank: " + memBank + "\nnTimeout: " + nTimeout + "\noffset: " + offset + "\nlength: " + length;
        }
    }
}
