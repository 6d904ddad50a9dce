/*
 * Scrolls the ListView held as an untyped target to its end each time onDone fires. It serves both
 * as a logger callback and as an FTP task owner.
 */
package ru.altato.mobileDriver.tests;

import android.widget.ListView;

import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.ftpClientNew;

public final class ListScrollListener implements Logger.Callback, ftpClientNew.FtpAsyncTask.TaskOwner {
    public final Object target;

    public ListScrollListener(Object target) {
        this.target = target;
    }

    @Override
    public void onDone() {
        final ListView listView = (ListView) target;
        listView.smoothScrollToPosition(listView.getCount());
    }
}
