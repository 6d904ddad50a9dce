/*
 * Reacts to a checked-state change in one of two ways, chosen by the constructor used. Kind 0 sets
 * a button key code on the activity's scanner, using "550" when checked and "27" when not, and
 * shows the message of any thrown exception in a short toast. Kind 1 relabels the toggle itself
 * and a companion button between reading all tags and reading one.
 */
package ru.altato.mobileDriver.tests;

import android.content.Context;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import widget.CheckableButton;

public final class ReadModeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the activity for kind 0 and the toggle for kind 1; context likewise holds a Context or
     * the companion button.
     */
    public final Object owner;
    public final int kind;
    public final Object context;

    public ReadModeListener(final ReaderTestActivity act, final Context ctx) {
        this.kind = 0;
        this.owner = act;
        this.context = ctx;
    }

    public ReadModeListener(final CheckableButton toggle, final Button button) {
        this.kind = 1;
        this.owner = toggle;
        this.context = button;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        switch (kind) {
            case 0:
                final Context ctx = (Context) this.context;
                try {
                    if (isChecked) {
                        ((ReaderTestActivity) this.owner).scanner.setBtnKeyCode(1, "550");
                    } else {
                        ((ReaderTestActivity) this.owner).scanner.setBtnKeyCode(1, "27");
                    }
                } catch (final Exception e) {
                    // The exception is not rethrown, so this toast is the only sign that setting
                    // the key code failed.
                    Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                if (isChecked) {
                    ((CheckableButton) this.owner).setText("ReadAll");
                } else {
                    ((CheckableButton) this.owner).setText("ReadOne");
                }
                ((Button) this.context).setText(isChecked ? "ReadAllTags" : "ReadOneTag");
                break;
        }

    }
}
