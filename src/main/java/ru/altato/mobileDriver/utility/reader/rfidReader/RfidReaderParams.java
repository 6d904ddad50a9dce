/*
 * Selects which reader setting or tag operation a RfidReaderCommand carries.
 */
package ru.altato.mobileDriver.utility.reader.rfidReader;

public enum RfidReaderParams {
    NONE,
    ENABLE_READER,
    STOP_SCAN,
    READ,
    READ_ALL,
    GET_ALL_FOUNDED,
    WRITE, SEARCH_MODE, POWER_LEVEL, FREQ_RANGE, WORK_TIMEOUT
}
