/*
 * Handles clicks for a reader test screen in one of two ways, chosen by the constructor used. The
 * kind-0 handler, built with a checkable button, pushes search mode and power level to the reader
 * and then starts or stops scanning. It also flips the activity's scanning flag and the button
 * label. The kind-1 handler, built with a context and a text view, builds a form with data and
 * password fields and passes them to RfidWriteDialogListener for the write.
 */
package ru.altato.mobileDriver.tests;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import controller.ReaderController;
import widget.CheckableButton;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderParams;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Set to 0 by the checkable-button constructor and 1 by the context constructor; onClick casts
     * source and output according to it.
     */
    public final int kind;
    public final ReaderTestActivity activity;
    public final Object source;
    public final ReaderController readerHolder;
    public final Object output;

    public ClickHandler(final ReaderTestActivity act, final Context source,
                        final TextView output, final ReaderController readerHolder) {
        this.kind = 1;
        this.activity = act;
        this.source = source;
        this.readerHolder = readerHolder;
        this.output = output;
    }

    public ClickHandler(final ReaderTestActivity act, final CheckableButton source,
                        final ReaderController readerHolder, final Button output) {
        this.kind = 0;
        this.activity = act;
        this.source = source;
        this.readerHolder = readerHolder;
        this.output = output;
    }

    @Override
    public void onClick(final View v) {
        switch (this.kind) {
            case 0:
                // A checked toggle maps to search mode 1 and an unchecked one to 0.
                final int mode = ((CheckableButton) this.source).isChecked() ? 1 : 0;
                this.readerHolder.reader
                        .applySettings(new RfidReaderCommand(RfidReaderParams.SEARCH_MODE,
                                new Value(mode)));

                // Power level is read from the activity on every click, so a change there is
                // applied at the next start or stop.
                this.readerHolder.reader
                        .applySettings(new RfidReaderCommand(RfidReaderParams.POWER_LEVEL,
                                new Value(this.activity.powerLevel)));
                // STOP_SCAN is sent true to stop a running scan and false to start one. Before a
                // start, the tag list is emptied and the adapter is notified, so results from the
                // previous run disappear.
                if (this.activity.scanning) {
                    this.readerHolder.reader
                            .applySettings(new RfidReaderCommand(RfidReaderParams.STOP_SCAN,
                                    new Value(true, Value.typeOf.TYPE_BOOL)));
                } else {
                    this.activity.tagAdapter.clear();
                    this.activity.tagAdapter.notifyDataSetChanged();
                    this.readerHolder.reader
                            .applySettings(new RfidReaderCommand(RfidReaderParams.STOP_SCAN,
                                    new Value(false, Value.typeOf.TYPE_BOOL)));
                }

                ((Button) this.output).setText(activity.scanning ? "Start" : "Stop");
                // The label above was picked from the old flag, so a running scan shows Start once
                // it stops, and an idle one shows Stop once it starts; flipping earlier would
                // invert both.
                this.activity.scanning = !this.activity.scanning;
                break;
            default:
                // In kind 1, source holds the Context used to build every view here, and output
                // holds the TextView handed on to the write listener.
                final Context context = (Context) this.source;
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                final TextView data = new TextView(context);
                data.setText("data");
                final EditText dataInput = new EditText(context);

                final TextView pass = new TextView(context);
                pass.setText("pass(empty = default)");
                final EditText passInput = new EditText(context);

                layout.addView(data);
                layout.addView(dataInput);
                layout.addView(pass);
                layout.addView(passInput);

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // dialog text and the input layout
                final AlertController.AlertParams params = builder.a;
                params.d = "Data to write";
                params.p = layout;
                // RfidWriteDialogListener gets both input fields, the output view and the reader
                // holder; the entered text is read there, not in this method.
                builder.b(android.R.string.ok, new RfidWriteDialogListener(this.activity, dataInput, ((TextView) this.output), passInput, this.readerHolder));
                // cancel button without a callback
                final AlertController.AlertParams cancelParams = builder.a;
                cancelParams.i = cancelParams.a.getText(android.R.string.cancel);
                builder.a.j = null;
                builder.c();
                break;
        }
    }
}
