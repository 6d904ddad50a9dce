/*
 * Click handler for MainActivity buttons. Mode 0 empties the log list; any other mode toggles the
 * repeating scan between running and stopped, flipping the static scanning flag and the button
 * label.
 */
package ru.altato.mobileDriver;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class MainButtonListener implements View.OnClickListener {

  public final int mode;
  public final MainActivity activity;

  public MainButtonListener(MainActivity mainActivity, int mode) {
    this.mode = mode;
    this.activity = mainActivity;
  }

  @Override
  public final void onClick(View v) {
    switch (this.mode) {
      case 0:
        this.activity.logAdapter.clear();
        this.activity.logAdapter.notifyDataSetChanged();
        break;
      default:
        if (MainActivity.scanning) {
          // scanning is cleared before stopScanLoop so a timer task already running sees false and
          // does not reschedule; stopScanLoop then blocks this click for about 500 ms.
          MainActivity.scanning = false;
          activity.toggleButton.setText("Start");
          activity.stopScanLoop();
        } else {
          // Set before startScanLoop so that the first timer run restarts the loop.
          MainActivity.scanning = true;
          activity.toggleButton.setText("Stop");
          // Defaults to 5 seconds; an unparsable or negative value shows a toast and keeps the default.
          long timeout = 5L;
          try {
            if (!TextUtils.isEmpty(activity.timeoutField.getText().toString())) {
              timeout = Long.parseUnsignedLong(activity.timeoutField.getText().toString());
            }
          } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
          }
          activity.startScanLoop(timeout);
        }
        break;
    }
  }
}
