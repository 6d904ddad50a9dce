/*
 * Handles clicks in one of two modes fixed by the constructor. Passing an inventory CompoundButton
 * and a start Button gives mode 0, which toggles RFID scanning. Passing a Context and an EPC view
 * gives mode 1, which opens a dialog to write data to the tag whose EPC is shown. Scanning state
 * lives in the activity's scanning flag, which every mode 0 click flips after sending its
 * commands.
 */
package ru.altato.mobileDriver.tests;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import readers.CommandSink;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderParams;

public final class ScanToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final ReaderTestActivity activity;
    /**
     * target is the inventory-mode CompoundButton in mode 0 and the Context used to build dialog
     * views in mode 1; view is the start button or the EPC view respectively.
     */
    public final Object target;
    public final TextView view;
    public final CommandSink sink;

    public ScanToggleClickListener(final ReaderTestActivity activity, final Context context, final TextView epcView, final CommandSink sender) {
        mode = 1;
        this.activity = activity;
        target = context;
        view = epcView;
        sink = sender;
    }

    public ScanToggleClickListener(final ReaderTestActivity activity, final CompoundButton inventoryMode, final CommandSink sender, final Button btnStart) {
        mode = 0;
        this.activity = activity;
        target = inventoryMode;
        sink = sender;
        view = btnStart;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                Value.typeOf valueType = Value.typeOf.TYPE_BOOL;
                // Search mode is 1 when the inventory switch is checked and 0 otherwise. It is
                // sent, together with the activity's power level, before every start or stop.
                int searchMode = ((CompoundButton) target).isChecked() ? 1 : 0;
                RfidReaderParams cmd = RfidReaderParams.STOP_SCAN;
                sink.execute(new RfidReaderCommand(RfidReaderParams.SEARCH_MODE, new Value(searchMode)));
                sink.execute(new RfidReaderCommand(RfidReaderParams.POWER_LEVEL, new Value(activity.powerLevel)));
                // While scanning, STOP_SCAN goes out with true. Otherwise the tag list is cleared
                // and redrawn first, and STOP_SCAN goes out with false.
                if (activity.scanning) {
                    sink.execute(new RfidReaderCommand(cmd, new Value(Boolean.TRUE, valueType)));
                } else {
                    activity.tagsAdapter.clear();
                    activity.tagsAdapter.notifyDataSetChanged();
                    sink.execute(new RfidReaderCommand(cmd, new Value(Boolean.FALSE, valueType)));
                }
                // The label is set from the old flag before it flips: scanning true shows "Start"
                // and false shows "Stop", naming what the next click does.
                view.setText(activity.scanning ? "Start" : "Stop");
                activity.scanning = !activity.scanning;
                break;
            }
            default: {
                LinearLayout form = new LinearLayout((Context)target);
                form.setOrientation(LinearLayout.VERTICAL);
                TextView dataV = new TextView((Context)target);
                dataV.setText("data");
                TextView passV = new TextView((Context)target);
                passV.setText("pass(empty = default)");
                EditText data = new EditText((Context)target);
                EditText pass = new EditText((Context)target);
                form.addView(dataV);
                form.addView(data);
                form.addView(passV);
                form.addView(pass);
                // The dialog's fields are created fresh on each click, so nothing typed carries
                // over between opens.
                AlertDialog.Builder builder = new AlertDialog.Builder((Context)target);
                builder.setTitle("Data to write");
                builder.setView(form);
                // view is the EPC text view, so the EPC comes from its text.
                DialogInterface.OnClickListener onOk = new RfidWriteClickListener(activity, data, view, pass, sink);
                builder.setPositiveButton(android.R.string.ok, onOk);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
            }
        }
    }
}
