/*
 * Handles clicks from the test dialogs, choosing the action by mode. Mode 0 starts the FTP or
 * Reader test activity for item 0 or 1, and mode 1 runs the native library load test. Any other
 * mode passes the chosen index to the ReaderTestActivity scanner as the host app and opens the
 * device.
 */
package ru.altato.mobileDriver;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import ru.altato.mobileDriver.tests.FtpTestActivity;
import ru.altato.mobileDriver.tests.ReaderTestActivity;
import ru.altato.mobileDriver.tests.TestNative;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

  public final int mode;
  public final AppCompatActivity host;

  public DialogChoiceListener(AppCompatActivity host, int mode) {
    this.mode = mode;
    this.host = host;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // host must be a MainActivity for modes 0 and 1 and a ReaderTestActivity otherwise, or the
    // cast throws ClassCastException.
    switch (this.mode) {
      case 0:
        MainActivity host = (MainActivity) this.host;
        switch (which) {
          case 0:
            host.startActivity(new Intent(host, FtpTestActivity.class));
            break;
          case 1:
            host.startActivity(new Intent(host, ReaderTestActivity.class));
            break;
          default:
            break;
        }
        break;
      case 1:
        MainActivity mainActivity = (MainActivity) this.host;
        new TestNative().loadNativeLibrary(mainActivity.self);
        break;
      default:
        ReaderTestActivity activity = (ReaderTestActivity) this.host;
        activity.scanner.setHostApp(which);
        // The device controls appear only when OpenDevice reports success.
        if (activity.scanner.OpenDevice()) {
          activity.showDeviceControls(activity.toolbar,
                  activity.readerTypeSpinner.getSelectedItemPosition());
        }
        break;
    }
  }
}
