/*
 * Forwards a compound button's checked state according to kind. Kind 0 sends a keyboard reader
 * setting and kind 1 sends a barcode reader ENABLE_READER setting, each through the CommandSink
 * held in target. Any other kind stores the state in the overwrite flag of an FtpTestActivity
 * target.
 */
package ru.altato.mobileDriver.tests;

import android.widget.CompoundButton;

import readers.CommandSink;

import keyboard.KeyboardReaderSettings;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderParams;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * kind chooses the branch and must agree with the runtime type of target, or the cast in
     * onCheckedChanged throws ClassCastException on the first toggle.
     */
    public final int kind;
    public final Object target;

    public CheckChangeListener(Object target, int mode) {
        this.kind = mode;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every branch that sends a command wraps isChecked as a boolean Value.
        Value.typeOf type = Value.typeOf.TYPE_BOOL;
        switch (kind) {
            case 0: {
                CommandSink sender = (CommandSink) target;
                sender.execute(new KeyboardReaderSettings(new Value(isChecked, type)));
                break;
            }
            case 1: {
                CommandSink sender = (CommandSink) target;
                sender.execute(new BarcodeReaderSettings(BarcodeReaderParams.ENABLE_READER, new Value(isChecked, type)));
                break;
            }
            default: {
                ((FtpTestActivity)target).overwrite = isChecked;
                break;
            }
        }
    }
}
