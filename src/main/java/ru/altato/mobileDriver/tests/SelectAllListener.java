/*
 * Makes one "all" checkbox drive a list of symbology checkboxes and the activity's symbology
 * collection.
 */
package ru.altato.mobileDriver.tests;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;

public final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    public final ReaderTestActivity activity;
    public final List<CheckBox> checkBoxes;
    public final CheckBox allBox;

    public SelectAllListener(final ReaderTestActivity activity, final List<CheckBox> list, final CheckBox box) {
        this.activity = activity;
        this.checkBoxes = list;
        this.allBox = box;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        final BarcodeReaderSettings.symbology all = BarcodeReaderSettings.symbology.ALL;
        final BarcodeReaderSettings.symbology none = BarcodeReaderSettings.symbology.NONE;

        // The all box is skipped if it is in the list, so it is never set from inside its own
        // handler.
        for (final CheckBox box : checkBoxes) {
            if (!box.equals(this.allBox))
                box.setChecked(isChecked);
        }

        // Checking adds ALL and removes NONE, and unchecking does the reverse. After either
        // change, the marker matching the box's state has just been added and the opposite one
        // removed.
        if(isChecked) {
            this.activity.symbologies.add(all);
            this.activity.symbologies.remove(none);
        } else {
            this.activity.symbologies.add(none);
            this.activity.symbologies.remove(all);
        }
    }
}
