/*
 * Reader parameters; NONE marks a reply carrying no known parameter.
 */
package ru.altato.mobileDriver.utility.reader.barcodeReader;

public enum BarcodeReaderParams {
    NONE,
    ERROR,
    ENABLE_READER,
    SOFT_TRIGGER,
    SYMBOLOGY,
    TRG_MODE,
    ALTERNATIVE_SCAN_CONTROL
}
