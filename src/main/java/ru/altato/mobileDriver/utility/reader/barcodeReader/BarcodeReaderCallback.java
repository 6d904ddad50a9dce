package ru.altato.mobileDriver.utility.reader.barcodeReader;

import readers.PackageNames;
import ru.altato.mobileDriver.utility.heartbeatService.heartbeatService;

/**
 * Callback of the barcode reader; the heartbeat reports a dead service through its reader.
 */
public abstract class BarcodeReaderCallback
        implements PackageNames.ReaderCallback<BarcodeScanResult, BarcodeReaderSettings>, heartbeatService.HeartbeatCallback {
    /**
     * Not set here, so it stays null until the owner assigns it.
     */
    public BarcodeReaderDevice reader;
}
