/*
 * Process-wide logger that sends each message to Logcat, to a UI list through the main thread, and
 * to a log file, each prefixed with a "Class.method(line)" tag taken from the stack. The
 * constructor picks the file and opens it only when write permission is granted; otherwise only
 * Logcat and the UI get messages. Each log method resets callerOffset to 1 before callerTag adds
 * 2, so the offset never builds up between calls.
 */
package ru.altato.mobileDriver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import app.util.AppUtils;
import ru.altato.mobileDriver.tests.MessageRunnable;

public final class Logger {

  public static Logger instance;
  static final String TAG = "MobileDriver.LOGS";

  public FileWriter writer;
  public int callerOffset = 3;

  public ArrayAdapter<String> adapter;
  public Callback listener;

  /**
   * Not synchronized; the Context of the first call fixes the log file, and later contexts are
   * ignored.
   */
  public static Logger getInstance(Context ctx) {
    if (instance == null) {
      instance = new Logger(ctx);
    }
    return instance;
  }

  public Logger(Context _ctx) {
    Log.v(TAG, "logger ctor");
    this.adapter = null;
    this.writer = null;
    this.listener = null;

    File logFile;
    logFile = this.getLogFile(_ctx) ;

    if (logFile != null) {
      Log.v(TAG, "got log file: " + logFile.getAbsolutePath());
      try {
        Log.v(TAG, "try check permission for write into log file");
        if (AppUtils.checkAppPermission(_ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          String infoMsg = "has permission for write into log file: " + logFile.getAbsolutePath();
          Log.v(TAG, infoMsg);
          // append false truncates the file each time a Logger is built, and a timestamped header
          // line then starts it.
          this.writer = new FileWriter(logFile, false);
          this.writer.write("----- " + Calendar.getInstance().getTime().toString() + " ----\n");
          this.writer.flush();
          infoMsg = "init write to log file done";
          Log.v(TAG, infoMsg);
        } else {
          String infoMsg = "has NO permission for write into log file: " + logFile.getAbsolutePath();
          Log.v(TAG, infoMsg);
        }
      } catch (Exception _e) {
        Log.e(TAG, _e.getMessage(), _e);
      }
    } else {
      Log.v(TAG, "no log file");
    }
  }

  public File getLogFile(Context ctx) {
    File logFile = null;
    boolean hasStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    // Below API 29 with mounted storage, the file sits at the storage root; otherwise it goes in
    // the app's external files directory, or is null if that is unavailable.
    if (hasStorage && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)) {
      logFile = new File(Environment.getExternalStorageDirectory().getPath() + "/MobileDriverScancode.log");
    } else {
      File esd = ctx.getExternalFilesDir(null);
      if (esd != null)
        logFile = new File(esd.getPath() + "/MobileDriverScancode.log");
    }
    return logFile;
  }

  public interface Callback {
    void onDone();
  }

  /**
   * Builds "Class.method(line)" for the caller by skipping callerOffset frames past the first
   * Logger frame.
   */
  public String callerTag() {
    String tag = "";
    // получаем инфу о вызывающем методе
    this.callerOffset += 2;
    StackTraceElement[] ste = Thread.currentThread().getStackTrace();
    StackTraceElement stecaller = null;
    for (int i = 0; i < ste.length; i++) {
      StackTraceElement c = ste[i];
      Log.i(TAG, c.toString());
      if (c.getClassName().equals(Logger.class.getName())) {
        stecaller = ste[i + this.callerOffset];
        break;
      }
    }
    if (stecaller == null) {
      int i;
      // Clamps i to at most the last index: with callerOffset 3 and 10 frames i stays 3, and with
      // 2 frames it drops to 1.
      for (i = this.callerOffset; i > ste.length - 1; i = i - 1) {}
      stecaller = ste[i];
    }
    // Keeps only the simple class name, so a frame in ru.altato.mobileDriver.MainActivity gives a
    // tag such as MainActivity.onCreate(120).
    String className = stecaller.getClassName().contains(".")
            ? stecaller.getClassName().substring(stecaller.getClassName().lastIndexOf(".") + 1)
            : stecaller.getClassName();
    tag =
            className
                    + "."
                    + stecaller.getMethodName()
                    + "("
                    + String.valueOf(stecaller.getLineNumber())
                    + ")";

    return tag;
  }

  public void logError(String msg) {
    String eTag = "";
    this.callerOffset = 1;

    // TextUtils.isEmpty also covers null, so a null or empty message is dropped entirely.
    if (!TextUtils.isEmpty(msg)) {
      eTag = this.callerTag() + " " + msg;
      postToUi(eTag);
      try {
        writeToFile("ERROR: " + eTag);
      } catch (Exception _e) {
        Log.e(Logger.TAG, _e.getMessage() != null ? _e.getMessage() : _e.toString(), _e);
      }
    }
  }

  public void logErrorWithCause(String msg, Throwable e) {
    String eTag = "";
    this.callerOffset = 1;
    if (!TextUtils.isEmpty(msg)) {
      eTag = this.callerTag() + " " + msg;
      if (e != null) {
        Log.e(TAG, eTag, e);
      } else {
        Log.e(TAG, eTag);
      }
      // The throwable reaches only Logcat; logError then builds the tag again and sends msg to the
      // UI and, with an "ERROR: " prefix, to the file.
      logError(msg);
    }
  }

  public void logInfo(String msg) {
    String eTag = "";
    this.callerOffset = 1;
    if (!TextUtils.isEmpty(msg)) {
      eTag = this.callerTag() + " " + msg;
      Log.i(TAG, eTag);
      postToUi(eTag);
      try {
        writeToFile(eTag);
      } catch (Exception _e) {
        Log.e(TAG, _e.getMessage(), _e);
      }
    }
  }

  public void postToUi(final String eTag) {
    if (this.adapter != null) {
      try {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // ArrayAdapter changes must run on the main thread, so posting lets callers on other
        // threads log too.
        mainHandler.post(
                new MessageRunnable(this, eTag, 2));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void writeToFile(String eTag) throws IOException {
    if (this.writer != null) {
      this.writer.write(
              Calendar.getInstance().getTime().toString() + " " + eTag + "\n");
      // Flushing after each line keeps the file current even if the process ends abruptly.
      this.writer.flush();
    }
  }
}
