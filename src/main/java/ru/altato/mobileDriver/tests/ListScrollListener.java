package ru.altato.mobileDriver.tests;

import android.widget.ListView;

import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.ftpClientNew;

/**
 * After each log append, scrolls the log list to its end.
 */
public final class ListScrollListener implements Logger.Callback, ftpClientNew.FtpAsyncTask.TaskOwner {
    public final Object list;

    public ListScrollListener(Object list) {
        this.list = list;
    }

    @Override
    public void onDone() {
        final ListView adapter = (ListView) list;
        // Position getCount() is past the last row, and the scroll clamps to the end.
        adapter.smoothScrollToPosition(adapter.getCount());
    }
}
