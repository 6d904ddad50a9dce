/*
 * Click listener whose behavior depends on mode. Modes 0 and 1 send an NFC read through the reader
 * controller's device, while mode 2, and any other value, sends the activity's selected barcode
 * symbologies as one comma-separated setting. Mode 0 overwrites the NfcReaderSettings object with
 * a fixed raw read of sector 0, block 1, using MifareClassic's default key. Mode 1 only switches
 * the operation to read and keeps whatever else that object already holds.
 */
package ru.altato.mobileDriver.tests;

import android.nfc.tech.MifareClassic;
import android.view.View;

import controller.ReaderController;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderParams;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcReaderSettings;

public final class NfcClickListener implements View.OnClickListener {
    public final ReaderController reader;
    public final Object target;
    
    public final int mode;
    
    /**
     * The caller chooses the mode, and target must be NfcReaderSettings for modes 0 and 1.
     */
    public NfcClickListener(final NfcReaderSettings readerAction, final ReaderController rc, final int mode) {
        this.target = readerAction;
        this.reader = rc;
        this.mode = mode;
    }
    
    public NfcClickListener(final ReaderTestActivity ctx, final ReaderController rc) {
        this.mode = 2;
        this.target = ctx;
        this.reader = rc;
    }
    
    @Override
    public final void onClick(final View v) {
        final NfcReaderSettings.action readAction = NfcReaderSettings.action.ACT_READ;
        switch (mode) {
            case 0: {
                // The settings object is changed in place, so the new values stay on it and are
                // visible to any other code holding the same instance.
                final NfcReaderSettings readerAction = (NfcReaderSettings) this.target;
                final ReaderController rc = this.reader;
                final byte[] defaultKeys = MifareClassic.KEY_DEFAULT;
                readerAction.operation = readAction;
                readerAction.dataFormat = NfcReaderSettings.dataType.DATA_RAW;
                readerAction.sector = 0;
                readerAction.block = 1;
                // A 16-byte buffer is the size of one Mifare Classic block.
                readerAction.data = new byte[16];
                readerAction.key = defaultKeys;
                rc.device.sendCommand(readerAction);
            }
            break;
            case 1: {
                final NfcReaderSettings readerAction = (NfcReaderSettings) this.target;
                final ReaderController rc = this.reader;
                readerAction.operation = readAction;
                rc.device.sendCommand(readerAction);
            }
            break;
            default: {
                final ReaderTestActivity ctx = (ReaderTestActivity) this.target;
                final ReaderController rc = this.reader;
                String symbologiesString = "";
                for (final BarcodeReaderSettings.symbology symb : ctx.symbologies) {
                    // Joins the symbology codes with commas, so codes A, B and C give "A,B,C". An
                    // empty selection sends an empty string.
                    symbologiesString += (symbologiesString.isEmpty() ? "" : ",") + symb.code;
                }
                final BarcodeReaderSettings settingsValue = new BarcodeReaderSettings(BarcodeReaderParams.SYMBOLOGY, new Value(symbologiesString, Value.typeOf.TYPE_STRING));
                rc.device.sendCommand(settingsValue);
            }
        }
    }
}
