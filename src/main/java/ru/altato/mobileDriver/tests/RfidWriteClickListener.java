/*
 * Handles OK in the RFID write dialog. It reads the data, EPC and password fields and, when data
 * and EPC are both present, sends a WRITE command with the EPC, memory bank 3 and the data.
 * Missing data or EPC instead sets an error on the data field and recreates the activity.
 */
package ru.altato.mobileDriver.tests;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import readers.CommandSink;

import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderParams;

public final class RfidWriteClickListener implements DialogInterface.OnClickListener{
    public final ReaderTestActivity activity;
    public final EditText dataField;
    public final TextView epcField;
    public final EditText passwordField;
    public final CommandSink sender;

    public RfidWriteClickListener(ReaderTestActivity activity, EditText dataField, TextView epcField,
                           EditText passwordField, CommandSink sender) {
        this.activity = activity;
        this.dataField = dataField;
        this.epcField = epcField;
        this.passwordField = passwordField;
        this.sender = sender;
    }

    @Override
    public void onClick(DialogInterface v, int which) {
        String data = dataField.getText().toString();
        String epc = epcField.getText().toString();
        String password = passwordField.getText().toString();
        String msg = null;
        // Data is checked before EPC, so when both are empty the message is "no data".
        if (TextUtils.isEmpty(data)) {
            msg = "no data";
        } else if (TextUtils.isEmpty(epc)){
            msg = "no EPC";
        } else {
            RfidReaderCommand.TagParams params = new RfidReaderCommand.TagParams();
            params.epc = epc;
            params.memBank = 3;
            params.userData = data;
            RfidReaderCommand command = new RfidReaderCommand(RfidReaderParams.WRITE, params);
            sender.execute(command);
        }
        if (msg != null) {
            dataField.setError(msg);
            activity.recreate();
        }
    }
}
