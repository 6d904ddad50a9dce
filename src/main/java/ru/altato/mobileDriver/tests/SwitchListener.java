/*
 * Forwards a switch's state to one of three targets, chosen by kind. Kind 0 sends a keyboard-event
 * on/off request to the reader, and kind 1 sends an enable-reader setting for the barcode reader.
 * Any other kind stores the state in the FTP test activity's optionChecked field. The FTP
 * constructor fixes kind at 2; the other constructor takes it from the caller.
 */
package ru.altato.mobileDriver.tests;

import android.widget.CompoundButton;

import controller.ReaderController;
import app.keyboard.KeyboardRequest;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderParams;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;
import ru.altato.mobileDriver.utility.reader.keyboardReader.KeyboardReaderParams;

public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * A ReaderController for kinds 0 and 1, and an FtpTestActivity otherwise; onCheckedChanged
     * casts it to match kind.
     */
    public final Object owner;
    public final int kind;

    public SwitchListener(final ReaderController holder, final int kind) {
        this.kind = kind;
        this.owner = holder;
    }

    public SwitchListener(final FtpTestActivity owner) {
        this.kind = 2;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        switch (this.kind) {
            case 0:
                ((ReaderController) this.owner).reader.applySettings(
                        new KeyboardRequest(KeyboardReaderParams.KEYBOAR_EVENT_ON,
                                new Value(isChecked, Value.typeOf.TYPE_BOOL)));
                break;
            case 1:
                ((ReaderController) this.owner).reader.applySettings(
                        new BarcodeReaderSettings(BarcodeReaderParams.ENABLE_READER,
                                new Value(isChecked, Value.typeOf.TYPE_BOOL)));
                break;
            // Every kind other than 0 and 1 lands here, including the 2 set by the FTP
            // constructor.
            default:
                ((FtpTestActivity) this.owner).optionChecked = isChecked;
                break;
        }
    }
}
