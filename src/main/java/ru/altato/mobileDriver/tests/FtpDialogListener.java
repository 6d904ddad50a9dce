package ru.altato.mobileDriver.tests;

import android.content.DialogInterface;

import ru.altato.mobileDriver.utility.ftpClientNew;

/**
 * Handles the choice from the action dialog for one file-list entry; position indexes
 * activity.itemsAdapter.items.
 */
public final class FtpDialogListener implements DialogInterface.OnClickListener {
    public final FtpTestActivity activity;

    public final int position;

    public FtpDialogListener(FtpTestActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ftpClientNew client = activity.client;
        String item = (String) activity.itemsAdapter.items.get(position);
        boolean overwrite = true;
        // which is the index of the chosen dialog list item
        switch (which) {
            // Choices 0 and 1 both download into /sdcard/Download and differ only in overwrite,
            // false for 0 and true for 1.
            case 0:
                overwrite = false;
                break;
            case 1:
                break;
            // Choice 2 deletes the item asynchronously and skips the download.
            case 2:
                client.logger.logInfo("ftp try to remove directory");
                client.execute(client.new DeleteItemCommand(item));
                return;
            default:
                return;
        }
        client.getFile(item, "/sdcard/Download", overwrite);
    }
}
