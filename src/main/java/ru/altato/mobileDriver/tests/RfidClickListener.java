/*
 * Click listener for NFC writes and RFID reads, where the types held in target and data depend on
 * mode. Modes 0 and 1 take the text of an EditText and write it using the NfcReaderSettings
 * object: mode 0 writes raw bytes to sector 0, block 1 with the default Mifare key, and mode 1
 * writes the text as NDEF message data. Mode 2 (set by the second constructor), and any other
 * value, reads RFID tags: all tags when the checkable button is checked, otherwise using option
 * text from a TextView.
 */
package ru.altato.mobileDriver.tests;

import android.nfc.tech.MifareClassic;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import controller.ReaderController;
import widget.CheckableButton;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcReaderSettings;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderParams;

public final class RfidClickListener implements View.OnClickListener {
    public final ReaderController reader;
    public final Object target;
    public final Object data;
    
    public final int mode;
    
    /**
     * dataEdit is stored as target and settingsObject as data, and onClick casts them back for
     * modes 0 and 1.
     */
    public RfidClickListener(final EditText dataEdit, final NfcReaderSettings settingsObject, final ReaderController rc, final int mode) {
        this.mode = mode;
        this.target = dataEdit;
        this.data = settingsObject;
        this.reader = rc;
    }
    
    public RfidClickListener(final CheckableButton cb, final TextView sv, final ReaderController rc) {
        this.mode = 2;
        this.target = cb;
        this.data = sv;
        this.reader = rc;
    }
    
    @Override
    public final void onClick(final View v) {
        final NfcReaderSettings.action writeAction = NfcReaderSettings.action.ACT_WRITE;
        switch (mode) {
            case 0: {
                final EditText dataEdit = (EditText) this.target;
                final NfcReaderSettings readerAction = (NfcReaderSettings) this.data;
                final ReaderController rc = this.reader;
                final String dataStr = dataEdit.getText().toString();
                // Empty text sends nothing and gives no feedback to the user.
                if (!TextUtils.isEmpty(dataStr)) {
                    final byte[] defaultKeys = MifareClassic.KEY_DEFAULT;
                    // Uses the platform default charset, which is UTF-8 on Android, so "AB"
                    // becomes two bytes.
                    final byte[] dataByteArray = dataStr.getBytes();
                    readerAction.operation = writeAction;
                    readerAction.dataFormat = NfcReaderSettings.dataType.DATA_RAW;
                    readerAction.sector = 0;
                    readerAction.block = 1;
                    readerAction.data = dataByteArray;
                    readerAction.key = defaultKeys;
                    
                    rc.device.sendCommand(readerAction);
                }
            }
            break;
            case 1: {
                final EditText dataEdit = (EditText) this.target;
                final NfcReaderSettings readerAction = (NfcReaderSettings) this.data;
                final ReaderController rc = this.reader;
                final String dataStr = dataEdit.getText().toString();
                if (!TextUtils.isEmpty(dataStr)) {
                    final byte[] dataByteArray = dataStr.getBytes();
                    // Unlike mode 0, this leaves the sector, block and key unchanged from whatever
                    // the object last held.
                    readerAction.operation = writeAction;
                    readerAction.dataFormat = NfcReaderSettings.dataType.DATA_NdefMessage;
                    readerAction.data = dataByteArray;
                    
                    rc.device.sendCommand(readerAction);
                }
            }
            break;
            default: {
                final CheckableButton cb = (CheckableButton) this.target;
                final TextView rfidOptionsView = (TextView) this.data;
                final ReaderController rc = this.reader;
                Value rdpar;
                // When the button is unchecked, a READ is sent with the option text as a string
                // value, and empty text sends nothing.
                if (!cb.isChecked()) {
                    String data = rfidOptionsView.getText().toString();
                    if (!TextUtils.isEmpty(data)) {
                        rdpar = new Value(data, Value.typeOf.TYPE_STRING);
                        final RfidReaderCommand command = new RfidReaderCommand(RfidReaderParams.READ, rdpar);
                        rc.device.sendCommand(command);
                    }
                }
                else {
                    // When the button is checked, READ_ALL is sent and the option text is not
                    // read.
                    rdpar = new Value(rc, Value.typeOf.TYPE_INTEGER);
                    final RfidReaderCommand command = new RfidReaderCommand(RfidReaderParams.READ_ALL, rdpar);
                    rc.device.sendCommand(command);
                }
            }
        }
    }
}
