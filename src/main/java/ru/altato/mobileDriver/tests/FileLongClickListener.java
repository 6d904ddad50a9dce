/*
 * Handles a long press on a remote file row by showing a list dialog with three actions. Taps on
 * those actions go to an FtpDialogListener built for the same activity and row position. The
 * activity is reached through the adapter's listener, which is cast to FtpResultHandler.
 */
package ru.altato.mobileDriver.tests;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class FileLongClickListener implements View.OnLongClickListener {
    public final FtpTestActivity.RemoteItemAdapter owner;
    public final int position;

    public FileLongClickListener(FtpTestActivity.RemoteItemAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listener on the adapter there is no activity to reach, so the press is left
        // unconsumed by returning false.
        if (owner.listener != null) {
            FtpTestActivity activity = ((FtpResultHandler) owner.listener).activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            DialogInterface.OnClickListener listener = new FtpDialogListener(activity, position);
            builder.setItems(new String[]{"get", "get and overWrite", "delete"}, listener);
            builder.setNegativeButton("Закрыть", null);
            builder.show();
            return true;
        }
        return false;
    }
}
