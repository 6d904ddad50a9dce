/*
 * Handles the select-all checkbox of the symbology list. It sets every other checkbox in the list
 * to the same state, which fires their own check listeners when a state changes. It then swaps the
 * ALL and NONE markers in the activity's selected symbologies.
 */
package ru.altato.mobileDriver.tests;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;

public final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ReaderTestActivity activity;
    public final List checkboxes;
    public final CheckBox allCheckBox;

    public SelectAllCheckListener(ReaderTestActivity activity, List checkboxes, CheckBox allCheckBox) {
        this.activity = activity;
        this.checkboxes = checkboxes;
        this.allCheckBox = allCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        for (Object box: checkboxes) {
            CheckBox cb = (CheckBox) box;
            // The all box itself is skipped, so setting states does not re-enter this listener.
            if (!cb.equals(allCheckBox)) {
                cb.setChecked(isChecked);
            }
        }
        // Adding one marker and removing the other keeps at most one of ALL and NONE selected
        // after each toggle.
        if (isChecked) {
            activity.selectedSymbologies.add(BarcodeReaderSettings.symbology.ALL);
            activity.selectedSymbologies.remove(BarcodeReaderSettings.symbology.NONE);
        } else {
            activity.selectedSymbologies.add(BarcodeReaderSettings.symbology.NONE);
            activity.selectedSymbologies.remove(BarcodeReaderSettings.symbology.ALL);
        }
    }

}
