/*
 * Adds or removes one barcode symbology in the activity's collection as a checkbox toggles: EAN13
 * for kind 0 and DATAMATRIX for any other kind.
 */
package ru.altato.mobileDriver.tests;

import android.widget.CompoundButton;

import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;

public final class SymbologyToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final ReaderTestActivity activity;

    public SymbologyToggleListener(final ReaderTestActivity act, final int kind) {
        this.kind = kind;
        this.activity = act;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        switch (this.kind) {
            case 0:
                // A check adds the symbology and an uncheck removes it, so the collection follows
                // this box only as long as no other listener edits the same entry.
                if (isChecked)
                    this.activity.symbologies.add(BarcodeReaderSettings.symbology.EAN13);
                else
                    this.activity.symbologies.remove(BarcodeReaderSettings.symbology.EAN13);
                break;
            // Any kind other than 0 falls through to here, so kinds 1, 2 and above all control
            // DATAMATRIX.
            default:
                if (isChecked)
                    this.activity.symbologies.add(BarcodeReaderSettings.symbology.DATAMATRIX);
                else
                    this.activity.symbologies.remove(BarcodeReaderSettings.symbology.DATAMATRIX);
        }
    }
}
