/*
 * Dialog button listener that writes data to an RFID tag identified by its EPC. When the button is
 * pressed it reads the data, EPC and options fields. If both data and EPC are present, it sends a
 * WRITE command for bank 3 and returns; otherwise it puts an error on the data field and recreates
 * the activity.
 */
package ru.altato.mobileDriver.tests;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import controller.ReaderController;

import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderParams;

public final class RfidWriteDialogListener implements DialogInterface.OnClickListener {
    public final ReaderTestActivity activity;
    public final EditText dataInput;
    public final TextView epcInput;
    public final EditText extraInput;
    public final ReaderController reader;
    
    public RfidWriteDialogListener(final ReaderTestActivity rta, final EditText data, final TextView epc, final EditText miscData, final ReaderController rc) {
        activity = rta;
        dataInput = data;
        epcInput = epc;
        extraInput = miscData;
        reader = rc;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Activity ctx = activity;
        final EditText dataEditText = dataInput;
        final TextView epcText = epcInput;
        final EditText optionsEditText = extraInput;
        final ReaderController rc = reader;
        final String dataHex = dataEditText.getText().toString();
        final String epcHex = epcText.getText().toString();
        final String optionsField = optionsEditText.getText().toString();
        final String errorMessage;
        // Data is checked before EPC, so when both are empty the message is "no data".
        if (TextUtils.isEmpty(dataHex)) {
            errorMessage = "no data";
        }
        else if (TextUtils.isEmpty(epcHex)) {
            errorMessage = "no EPC";
        }
        else {
            if (!TextUtils.isEmpty(epcHex)) {
                final RfidReaderCommand.RfidCommandOptions options = new RfidReaderCommand.RfidCommandOptions();
                options.epc = epcHex;
                options.bank = 3;
                options.data = dataHex;
                final RfidReaderCommand command = new RfidReaderCommand(RfidReaderParams.WRITE, options);
                rc.device.sendCommand(command);
                return;
            }
            else {
                errorMessage = "no EPC";
            }
        }
        // Both error messages are set on the data field, including "no EPC". The activity is then
        // recreated.
        dataEditText.setError(errorMessage);
        ctx.recreate();
    }
}
