/*
 * Logger callback that, once logging is done, scrolls MainActivity's log list to the bottom on the
 * main thread.
 */
package ru.altato.mobileDriver;

import android.os.Handler;
import android.os.Looper;

/** обратный вызов: прокрутить лог вниз. */
public final class ScrollRequester implements Logger.Callback {
    public final MainActivity activity;

    public ScrollRequester(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        // Posting to the main looper lets onDone be called from any thread, while the ListView is
        // touched only on the UI thread.
        new Handler(Looper.getMainLooper()).post(new ListScrollTask(this.activity, 0));
    }
}
