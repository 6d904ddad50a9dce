/*
 * Handles the check box for one symbology or for host-app mode, chosen by kind. Kind 0 adds or
 * removes EAN13 and kind 1 adds or removes DATAMATRIX in the activity's selected symbologies,
 * which ReadClickListener joins into the SYMBOLOGY setting. Any other kind passes the checked
 * state to the scanner's setHostApp as 1 or 0.
 */
package ru.altato.mobileDriver.tests;

import android.widget.CompoundButton;

import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;

public final class SymbologyCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ReaderTestActivity activity;

    public SymbologyCheckListener(ReaderTestActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // sym is assigned only in the two symbology branches; the host-app branch does not use it.
        BarcodeReaderSettings.symbology sym;
        switch (kind) {
            case 0: {
                sym = BarcodeReaderSettings.symbology.EAN13;
                if (isChecked) {
                    // selectedSymbologies is a set, so repeated adds or removes are harmless.
                    activity.selectedSymbologies.add(sym);
                } else {
                    activity.selectedSymbologies.remove(sym);
                }
                break;
            }
            case 1: {
                sym = BarcodeReaderSettings.symbology.DATAMATRIX;
                if (isChecked) {
                    activity.selectedSymbologies.add(sym);
                } else {
                    activity.selectedSymbologies.remove(sym);
                }
                break;
            }
            default: {
                int state = isChecked ? 1 : 0;
                activity.scanner.setHostApp(state);
                break;
            }
        }
    }
}
