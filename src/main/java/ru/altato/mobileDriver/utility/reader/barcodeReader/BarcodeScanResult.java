/*
 * Decoded scan; the defaults remain when a reply omits either field.
 */
package ru.altato.mobileDriver.utility.reader.barcodeReader;

public final class BarcodeScanResult {
    public String barcode = "";
    public BarcodeReaderSettings.symbology symbology = BarcodeReaderSettings.symbology.NONE;
}
