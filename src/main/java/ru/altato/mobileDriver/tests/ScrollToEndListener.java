/*
 * Keeps a list view showing its newest entry: scrollToEnd smoothly scrolls to the position equal
 * to the item count, one past the last index, which brings the final row into view.
 */
package ru.altato.mobileDriver.tests;

import android.widget.ListView;

import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.ftpClientNew;
import ru.altato.mobileDriver.utility.FtpTaskRunner;

public final class ScrollToEndListener implements Logger.LogUpdateListener, FtpTaskRunner.ProgressListener {
    public final Object view;

    public ScrollToEndListener(final ListView l) {
        this.view = l;
    }

    public ScrollToEndListener(final ftpClientNew client) {
        this.view = client;
    }

    @Override
    public void scrollToEnd() {
        final ListView lv = (ListView) this.view;
        lv.smoothScrollToPosition(lv.getCount());
    }
}
