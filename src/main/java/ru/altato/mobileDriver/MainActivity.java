package ru.altato.mobileDriver;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

import app.util.AppUtils;
import ru.altato.ScancodeBarcodeScannerCPT.intent.R;

/**
 * тестовая активити: загрузка нативной библиотеки, тесты FTP и Reader
 */
public class MainActivity extends AppCompatActivity {

  public ArrayAdapter<String>  logAdapter;
  public ScrollRequester logCallback;
  public Button toggleButton;
  public EditText timeoutField;
  public ListView logView;
  public Logger logger;
  public ScancodeBarcodeScannerCPT scanner;
  public Timer timer;
  public MainActivity self;
  public static String loadError = "";
  public static boolean scanning = false;

  static {
    try
    {
      // Loaded once per process; a failure is kept in loadError and shown as a toast in onCreate
      // instead of crashing.
      System.loadLibrary("com_1c_ScancodeBarcodeScannerCPT");
    }
    catch (Exception | UnsatisfiedLinkError e)
    {
      Log.e(Logger.TAG,"",e);
      loadError = e.getMessage();
    }
  }

  public MainActivity () { logCallback = new ScrollRequester(this); }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    self = this;
    setContentView(R.layout.activity_main);
    logView = (ListView) findViewById(R.id.tvLog);
    timeoutField = (EditText) findViewById(R.id.edTimeout);
    toggleButton = (Button) findViewById(R.id.btnStartTest);

    // кнопка очистки лога
    ((Button) findViewById(R.id.btnClearLog)).setOnClickListener(new MainButtonListener(this, 0));

    // Requests storage write only when no rationale is due; without it Logger opens no file
    // writer.
    if (AppUtils.checkAppPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

    toggleButton.setOnClickListener(new MainButtonListener(this, 1));

    if (!TextUtils.isEmpty(loadError))
      Toast.makeText(this, loadError, Toast.LENGTH_LONG).show();

    // Stuff for testing purposes
    final String[] items = new String[] {
      "FTP",
      "Reader",
    };

    // The scanner must exist before the test dialog, since test choices and the scan loop use it.
    this.scanner = new ScancodeBarcodeScannerCPT(this, 0L);

    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle("Тесты");
    b.setItems(items, new DialogChoiceListener(this, 0));
    b.setCancelable(false);
    b.setNegativeButton("Закрыть", NoOpClickListener.INSTANCE);
    b.setPositiveButton("Native load dll test", new DialogChoiceListener(this, 1));
    b.show();
  }

  @Override
  public final void onStart() {
    super.onStart();
    // The logger is shared process-wide; each start rebinds its adapter and scroll listener to
    // this activity.
    logger = Logger.getInstance(this);
    logAdapter = new ArrayAdapter<>(this, R.layout.log_line_layout);
    logView.setAdapter(logAdapter);
    logger.adapter = logAdapter;
    logger.listener = new ScrollRequester(this);
  }

  @Override
  public final void onResume() {
    super.onResume();

  }

  @Override
  public final void onPause() {
    super.onPause();
  }

  /**
   * Each run schedules its own restart after timeoutSec seconds, so scanning repeats until
   * Stop clears scanning and cancels the current timer; e.g. 5 gives a restart every 5000 ms.
   */
  public final synchronized void startScanLoop(long timeoutSec)
  {
    timer = new Timer();
    timer.schedule(
            new TimerTask() {
              @Override
              public void run() {
                // Runs on the Timer thread, not the UI thread, and, while still scanning, replaces
                // timer with a new one before opening the device again; under the lock that
                // stopScanLoop's cancel takes, so a Stop cancels either the old timer or the new one.
                stopScanLoop();
                synchronized (MainActivity.this) {
                  if (scanning)
                    startScanLoop(timeoutSec);
                }
              }
            },
            timeoutSec * 1000);
    scanner.OpenDevice();
    scanner.SoftTrigger();
  }

  public final void stopScanLoop()
  {
    // Throws NullPointerException if no loop was ever started, because timer is still null.
    synchronized (this) {
      timer.cancel();
      timer.purge();
    }
    try {
      // Blocks the calling thread for half a second after cancelling; when called from the button
      // this is the UI thread.
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
