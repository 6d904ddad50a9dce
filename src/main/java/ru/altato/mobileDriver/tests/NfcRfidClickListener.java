/*
 * Writes the text of an EditText to an NFC tag, or starts an RFID read, depending on actionType.
 * Kinds 0 and 1 fill in the NfcReaderSettings passed as data and send that same object to the
 * sink, so one settings object is mutated in place across clicks. Any other kind treats v as a
 * checkbox and data as an EPC filter field.
 */
package ru.altato.mobileDriver.tests;

import android.nfc.tech.MifareClassic;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import readers.CommandSink;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcReaderSettings;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderParams;

public final class NfcRfidClickListener implements View.OnClickListener {
    /**
     * v is the widget read on click; onClick's own View parameter shadows it, so the branches
     * reach it as this.v.
     */
    public final TextView v;
    public final Object data;
    public final CommandSink sender;
    public final int actionType;

    public NfcRfidClickListener(TextView editText, Object params, CommandSink sender, int actionType) {
        this.actionType = actionType;
        this.v = editText;
        this.data = params;
        this.sender = sender;
    }

    @Override
    public void onClick(final View v) {
        switch (actionType) {
            case 1: {
                EditText text = (EditText) this.v;
                String s = text.getText().toString();
                // A blank field sends nothing, so an empty click leaves the tag untouched.
                if (!TextUtils.isEmpty(s)) {
                    NfcReaderSettings nfc = (NfcReaderSettings) data;
                    nfc.nfcAction = NfcReaderSettings.action.ACT_WRITE;
                    nfc.nfcDataType = NfcReaderSettings.dataType.DATA_NdefMessage;
                    // String.getBytes uses the platform default charset, so the written bytes
                    // depend on that charset.
                    nfc.data = s.getBytes();
                    sender.execute(data);
                }
                break;
            }
            case 0: {
                EditText text = (EditText) this.v;

                final String str = text.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    NfcReaderSettings nfc = (NfcReaderSettings) data;
                    // The raw write targets sector 0, block 1, with the key set to
                    // MifareClassic.KEY_DEFAULT.
                    byte[] key = MifareClassic.KEY_DEFAULT;
                    byte[] raw = str.getBytes();
                    nfc.nfcAction = NfcReaderSettings.action.ACT_WRITE;
                    nfc.nfcDataType = NfcReaderSettings.dataType.DATA_RAW;
                    nfc.sector = 0;
                    nfc.block = 1;
                    nfc.data = raw;
                    nfc.key = key;
                    sender.execute(data);
                }
                break;
            }
            default: {
                CompoundButton s = (CompoundButton) this.v;
                TextView dataFilter = (TextView) data;
                // When checked, every tag is read. When unchecked, only the tag whose EPC equals
                // the filter text is read, and an empty filter sends nothing.
                if (s.isChecked()) {
                    sender.execute(new RfidReaderCommand(RfidReaderParams.READ_ALL, new Value(sender, Value.typeOf.TYPE_INTEGER)));
                } else {
                    String f = dataFilter.getText().toString();
                    if (!TextUtils.isEmpty(f)) {
                        RfidReaderCommand.TagParams params = new RfidReaderCommand.TagParams();
                        params.epc = f;
                        sender.execute(new RfidReaderCommand(RfidReaderParams.READ, params));
                    }
                }
                break;
            }
        }
    }
}
