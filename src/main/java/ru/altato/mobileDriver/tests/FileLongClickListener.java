package ru.altato.mobileDriver.tests;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertController;

/**
 * Long press on a remote file entry opens a get, overwrite or delete menu for that list position.
 */
public final class FileLongClickListener implements View.OnLongClickListener {
    public final FtpTestActivity.RemoteItemAdapter owner;
    public final int position;

    public FileLongClickListener(FtpTestActivity.RemoteItemAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        if (owner.listener != null) {
            // The cast assumes the adapter's listener is always a FtpResultHandler. Any other
            // listener type throws here.
            FtpTestActivity activity = ((FtpResultHandler) owner.listener).activity;
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(activity);
            DialogInterface.OnClickListener listener = new FtpDialogListener(activity, position);
            builder.b(new String[]{"get", "get and overWrite", "delete"}, listener);
            AlertController.b_2 params = builder.a;
            params.i = "Закрыть";
            params.j = null;
            builder.d();
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
        return false;
    }
}
