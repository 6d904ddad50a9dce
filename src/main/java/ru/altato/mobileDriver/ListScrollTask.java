/*
 * Runnable that picks its job by kind. Kind 0 treats target as MainActivity and scrolls its log
 * list to the end. Any other kind treats target as heartbeatService and runs its heartbeat loop.
 * ScrollRequester posts kind 0 to the main looper.
 */
package ru.altato.mobileDriver;

import android.widget.ListView;

import ru.altato.mobileDriver.utility.heartbeatService.heartbeatService;

/** сдвигает список вниз (kind 0) либо передаёт управление heartbeatService */
public final class ListScrollTask implements Runnable {
    public final int kind;
    public final Object target;

    public ListScrollTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

   @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                ListView list = activity.logView;
                // getCount() is one past the last index, so scrolling toward it brings the last
                // row into view.
                list.smoothScrollToPosition(list.getCount());
                break;
            default:
                heartbeatService service = (heartbeatService) this.target;
                heartbeatService.runHeartbeatLoop(service);
                break;
        }
    }

}
