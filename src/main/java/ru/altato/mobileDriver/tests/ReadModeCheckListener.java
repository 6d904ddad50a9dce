/*
 * Serves two check roles chosen by kind. Kind 0 reprograms a scanner button key code through the
 * ReaderTestActivity's scanner and reports any failure as a toast on the extra Context. Any other
 * kind relabels an RFID read-mode label and the read button. target and extra must have the types
 * the kind expects, or the casts throw.
 */
package ru.altato.mobileDriver.tests;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

public final class ReadModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public ReadModeCheckListener(final Object target, final Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (kind) {
            case 0: {
                ReaderTestActivity activity = (ReaderTestActivity) target;
                Context v = (Context) extra;
                try {
                    if (isChecked) {
                        // Button 1 gets key code "550" when checked and "27" when unchecked.
                        // Exceptions are caught, so a failing scanner only shows a toast.
                        activity.scanner.setBtnKeyCode(1, "550");
                    } else {
                        activity.scanner.setBtnKeyCode(1, "27");
                    }
                } catch (Exception e) {
                    Toast.makeText(v, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                // RFID READ MODE LISTENER
                TextView readModeLabel = (TextView) target;
                TextView readTagButton = (TextView) extra;
                String modeString = "ReadOne";
                String modeChangeString = "ReadOneTag";
                if (isChecked) {
                    modeString = "ReadAll";
                    modeChangeString = "ReadAllTags";
                }
                // Checked gives "ReadAll" and "ReadAllTags"; unchecked keeps the "ReadOne" and
                // "ReadOneTag" defaults.
                readModeLabel.setText(modeString);
                readTagButton.setText(modeChangeString);
                break;
            }
        }
    }
}
