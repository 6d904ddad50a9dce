/*
 * Sends a read or configuration request through a CommandSink, chosen by actionType. Kind 0
 * prepares a raw block read on the NfcReaderSettings target, and kind 1 only switches that
 * target's action to read. Any other value sends the barcode symbologies selected in a
 * ReaderTestActivity target. Both NFC branches mutate and send the shared target object itself.
 */
package ru.altato.mobileDriver.tests;

import android.nfc.tech.MifareClassic;
import android.view.View;

import readers.CommandSink;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderParams;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcReaderSettings;

public final class ReadClickListener implements View.OnClickListener {
    public final Object target;
    public final CommandSink sender;
    public final int actionType;

    public ReadClickListener(Object target, CommandSink sender, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.sender = sender;
    }

    @Override
    public void onClick(View v) {
        switch (actionType) {
            case 0: {
                NfcReaderSettings nfc = (NfcReaderSettings) target;
                byte[] key = MifareClassic.KEY_DEFAULT;
                nfc.nfcAction = NfcReaderSettings.action.ACT_READ;
                nfc.nfcDataType = NfcReaderSettings.dataType.DATA_RAW;
                nfc.sector = 0;
                nfc.block = 1;
                // A 16-byte buffer, the size of a MIFARE Classic block, is supplied for reading
                // sector 0, block 1 with the default key.
                nfc.data = new byte[16];
                nfc.key = key;
                sender.execute(target);
                break;
            }
            case 1: {
                NfcReaderSettings nfc = (NfcReaderSettings) target;
                // Only the action changes, so data type, sector, block and key keep whatever an
                // earlier click left in the object.
                nfc.nfcAction = NfcReaderSettings.action.ACT_READ;
                sender.execute(target);
                break;
            }
            default: {
                ReaderTestActivity activity = (ReaderTestActivity) target;
                String codes = "";
                // Codes are joined with commas in the collection's iteration order: two selected
                // symbologies with codes a and b give "a,b", and an empty selection sends an empty
                // string.
                for (BarcodeReaderSettings.symbology sym: activity.selectedSymbologies) {
                    StringBuilder barcodeStringBuilder = new StringBuilder(codes);
                    if (!codes.isEmpty()) {
                        barcodeStringBuilder.append(",");
                    }
                    barcodeStringBuilder.append(sym.code);
                    codes = barcodeStringBuilder.toString();
                }
                sender.execute(new BarcodeReaderSettings(BarcodeReaderParams.SYMBOLOGY, new Value(codes, Value.typeOf.TYPE_STRING)));
                break;
            }
        }
    }
}
