/*
 * Checks that a companion service package is alive by broadcasting a ping and waiting on a shared
 * lock for a pong broadcast. start registers a receiver that, on pong, sets the alive flag and
 * notifies the lock, then hands this instance to a single-thread executor. The loop escalates
 * missed replies into an error raised on the callback's reader. stop sets the exit flag and clears
 * the singleton, so a later getInstance builds a fresh instance.
 */
package ru.altato.mobileDriver.utility.heartbeatService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import app.util.AppUtils;

import readers.PackageNames;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.altato.mobileDriver.ListScrollTask;
import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderCallback;

public class heartbeatService {

    public interface HeartbeatCallback {}

    private Context _context;
    private HeartbeatCallback _callback;
    private static heartbeatService _inst;

    private final long nDefaultTimeOut = 3000;
    /**
     * The same value serves as the pong wait and as the pause between pings. One cycle therefore
     * lasts one to two timeouts, for example 3000 to 6000 ms with the default.
     */
    private long nTimeOut = nDefaultTimeOut;
    private final Object lock = new Object();

    private boolean bItIsAlive = false;
    private boolean bHeartStoped = false;
    private boolean bExitLoop = false;
    private boolean bIsRunning = false;

    private final static String ACTION_PING = "ping";
    private final static String ACTION_PONG = "pong";

    private Logger _logger;

    public long getTimeout() {
        return nTimeOut;
    }

      private void startHeartbeat() {
          IntentFilter pongFilter = new IntentFilter();
          pongFilter.addAction(ACTION_PONG);
          BroadcastReceiver pongReceiver = new BroadcastReceiver() {
              @Override
              public void onReceive(Context context, Intent intent) {
                  String sIntentAction = intent.getAction();
                  if (!TextUtils.isEmpty(sIntentAction)
                      && sIntentAction.equals(ACTION_PONG)) {
                      // The receiver can take the lock only while the loop waits or is outside its
                      // synchronized block. A pong arriving during the sleep is lost, because the
                      // next iteration resets bItIsAlive before pinging.
                      synchronized (lock){
                          bItIsAlive = true;
                          bHeartStoped = false;
                          lock.notify();
                      }
                  }
              } };

          AppUtils.registerReceiver(_context, pongReceiver, pongFilter);

          try {
              ExecutorService executor = Executors.newSingleThreadExecutor();
              // The heartbeat loop runs on its own executor thread, which ends with the loop.
              executor.submit(Executors.callable(new ListScrollTask(this, 1)));
              executor.shutdown();
          }
          catch (Exception E) {
              setError(E);
          }
      }


    public static heartbeatService getInstance(Context context){
        if(_inst == null) {
            _inst = new heartbeatService(context);
        }
        return _inst;
    }

    public heartbeatService(Context context) {
        _context = context;
        _logger = Logger.getInstance(_context);
        _logger.logInfo("heartbeat service created");
    }

    private void setOnPong() {
        HeartbeatCallback callback = _callback;
        if (callback != null) {
            // no action is taken on pong
        }
    }

    /**
     * The callback must be a BarcodeReaderCallback, or the cast throws ClassCastException; the
     * other setters cast the same way. The error is raised while holding the reader's own lock.
     */
    private void setHeartStopped() {
        HeartbeatCallback callback = _callback;
        if (callback != null) {
            BarcodeReaderCallback c = (BarcodeReaderCallback)callback;
            synchronized (c.reader.lock) {
                c.reader
                 .notifyError(new Exception("необходимо включить службу спец. возможностей:  SCANCODE.GeneralService для работы драйвера"));
            }
        }
    }

    private void setOnServiceStopped() {
        HeartbeatCallback callback = _callback;
        if (callback != null) {
            Logger.getInstance(((BarcodeReaderCallback) callback).reader.context).logInfo("heartbeat service stopped");
        }
    }

    private void setError(String error) {
        HeartbeatCallback callback = _callback;
        if (callback != null) {
            Logger.getInstance(((BarcodeReaderCallback) callback).reader.context).logError(error);
        }
    }

    private void setError(Exception e) {
        HeartbeatCallback callback = _callback;
        if (callback != null) {
            Logger.getInstance(((BarcodeReaderCallback) callback).reader.context).logErrorWithCause("", e);
        }
    }

    public void setCallback(HeartbeatCallback callback) {
        _callback = callback;
    }

    /**
     * The new value takes effect at the loop's next wait or sleep. Zero makes lock.wait block
     * until notified and removes the pause between pings.
     */
    public void setTimeOut(long timeOut) {
        nTimeOut = timeOut;
    }

    public void start() {
        if (bIsRunning==false) {
            _logger.logInfo("heartbeat service started");
            bExitLoop = false;
            startHeartbeat();
        } else _logger.logInfo("heartbeat service is already running");

        // Set after startHeartbeat, so a second start only logs and does not register another receiver.
        bIsRunning = true;
    }

    /**
     * This only requests an exit. The loop sees bExitLoop at its next check, after any wait and
     * sleep in progress, so it can run for several more timeouts.
     */
    public void stop(){
        bIsRunning = false;
        bExitLoop = true;
        _logger.logInfo("heartbeat service stopped");
        setOnServiceStopped();
        _inst = null;
    }

    static public void runHeartbeatLoop(heartbeatService service) {
            service.heartbeatLoop();
    }

    /**
     * Traced from a healthy state: the first missed pong raises count to 1 and logs a retry. The
     * second miss finds bHeartStoped false, reports through setHeartStopped and sets the flag.
     * Later misses each wait one extra timeout. A pong resets count to 0 and the receiver clears
     * bHeartStoped, so the next outage is reported again.
     */
    private void heartbeatLoop(){
        int count = 0;
        bHeartStoped = false;

        while (bExitLoop==false) {
            try {
                synchronized (lock) {
                    bItIsAlive = false;
                    // The ping is addressed to the service package and carries this app's package
                    // name as extra_reply. Because the lock is held, a pong cannot be recorded
                    // until the wait releases it.
                    _context.sendBroadcast(new Intent(ACTION_PING)
                            .putExtra("extra_reply", _context.getPackageName()).setPackage(PackageNames.getServicePackage()));
                    lock.wait(nTimeOut);

                    if (!bItIsAlive) {
                        if (count >= 1) {
                            if (bHeartStoped) {
                                _logger.logInfo("wait heartbeat reanimate");
                                // Waiting on the lock releases it, so the receiver can record a
                                // pong meanwhile.
                                lock.wait(nTimeOut);
                            } else {
                                _logger.logInfo("heartbeat may be stopped!!! EMERGENCY");
                                setHeartStopped();
                                bHeartStoped = true;
                            }
                        } else {
                            count++;
                            _logger.logInfo("heartbeat may be stopped: trying " + count);
                        }
                    } else {
                        setOnPong();
                        count=0;
                    }
                }
            }catch (InterruptedException e) {
                setError(e);
            }
            SystemClock.sleep(nTimeOut);
        }
    }
}
