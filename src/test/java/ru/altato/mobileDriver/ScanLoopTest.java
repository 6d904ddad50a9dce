/*
 * Robolectric tests of MainActivity's scan loop, its heartbeat to the service and its log list.
 * Each test installs ServiceStandIn before building the activity so the scanner opened by the
 * screen talks to it, and dismisses the tests dialog the screen shows at start. The scanning flag
 * is static, so it is reset before each test, and after each the loop is stopped and all devices
 * closed.
 */
package ru.altato.mobileDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ArrayAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.altato.generalservice.ServiceStandIn;
import ru.altato.mobileDriver.utility.heartbeatService.heartbeatService;

@RunWith(RobolectricTestRunner.class)
public class ScanLoopTest {
    private ServiceStandIn service;
    private MainActivity activity;

    @Before
    public void startApp() {
        MainActivity.scanning = false;
        service = ServiceStandIn.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
    }

    @After
    public void stopLoop() {
        // Clicking the toggle while scanning stops the loop.
        if (MainActivity.scanning)
            activity.toggleButton.performClick();
        activity.scanner.CloseAllDevices();
    }

    private int scanned(String barcode) {
        return Waits.count(activity.logAdapter, barcode);
    }

    @Test
    public void startTriggersEveryTwoSecondsUntilStop() throws Exception {
        service.queueBarcode("4601234567893", 22);
        service.queueBarcode("4601234567894", 22);
        service.queueBarcode("4601234567895", 22);
        // With a 2 s period the first barcode comes within a second of Start and the second within
        // the next four; after Stop, 2.5 s, more than one period, brings no third.
        activity.timeoutField.setText("2");
        activity.toggleButton.performClick();
        assertEquals("Stop", activity.toggleButton.getText().toString());
        assertTrue(Waits.until(() -> scanned("4601234567893") > 0, 1000));
        assertTrue(Waits.until(() -> scanned("4601234567894") > 0, 4000));

        activity.toggleButton.performClick();
        assertEquals("Start", activity.toggleButton.getText().toString());
        Waits.idle(2500);
        assertEquals(0, scanned("4601234567895"));
    }

    @Test
    public void emptyTimeoutIsFiveSecondsAndBadTextToastsAndKeepsFive() throws Exception {
        service.queueBarcode("111", 22);
        service.queueBarcode("222", 22);
        int toasts = ShadowToast.shownToastCount();
        // With an empty field the period is 5 s and no toast shows: 222 is absent at 3.5 s but
        // present within 6.5 s.
        activity.toggleButton.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(Waits.until(() -> scanned("111") > 0, 1000));
        Waits.idle(3500);
        assertEquals(0, scanned("222"));
        assertTrue(Waits.until(() -> scanned("222") > 0, 3000));
        activity.toggleButton.performClick();

        activity.timeoutField.setText("abc");
        // Non-numeric text toasts the NumberFormatException message, yet the loop still starts.
        activity.toggleButton.performClick();
        assertEquals("For input string: \"abc\"", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.scanning);

        // The loop is stopped first, so the next click starts it again.
        activity.toggleButton.performClick();
        activity.timeoutField.setText("-1");
        // A negative period also toasts, naming the value, and the loop still starts.
        activity.toggleButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-1"));
        assertTrue(MainActivity.scanning);
    }

    @Test
    public void heartbeatPingsWhileTheScannerIsOpenAndReportsADeadServiceOnce() throws Exception {
        String dead = "необходимо включить службу спец. возможностей";
        activity.scanner.OpenDevice();
        // A 200 ms timeout gives at least two pings within 2 s while the scanner is open.
        heartbeatService.getInstance(activity).setTimeOut(200);
        assertTrue(Waits.until(() -> service.pings >= 2, 2000));
        // the scan loop re-opens the scanner every tick
        activity.scanner.OpenDevice();
        heartbeatService.getInstance(activity).setTimeOut(200);
        int pings = service.pings;
        assertTrue(Waits.until(() -> service.pings >= pings + 2, 2000));

        // With pings unanswered, the dead service is reported within 3 s.
        service.answerPing = false;
        assertTrue(Waits.until(() -> scanned(dead) > 0, 3000));
        // SetError logs the error with its cause, then alone: two lines for one error
        Waits.idle(0);
        assertEquals(2, scanned(dead));
        Waits.idle(1500);
        // No further report comes in the next 1.5 s: the dead service is reported once.
        assertEquals(2, scanned(dead));
        // a pong while the loop waits for the service to come back is taken at once
        heartbeatService.getInstance(activity).setTimeOut(1000);
        int waits = scanned("wait heartbeat reanimate");
        assertTrue(Waits.until(() -> scanned("wait heartbeat reanimate") > waits, 5000));
        long start = System.currentTimeMillis();
        activity.sendBroadcast(new Intent("pong"));
        Waits.idle(0);
        // The pong ends the wait in under 500 ms, well before the 1 s timeout.
        assertTrue(System.currentTimeMillis() - start < 500);

        activity.scanner.CloseDevice("");
        // After a 500 ms settle, no ping arrives for a whole second once the scanner is closed.
        Waits.idle(500);
        int closed = service.pings;
        Waits.idle(1000);
        assertEquals(closed, service.pings);
    }

    @Test
    public void clearEmptiesTheLogAndLinesFromAnyThreadArrive() throws Exception {
        Logger logger = Logger.getInstance(activity);
        logger.logInfo("line from the UI thread");
        Waits.idle(0);
        assertTrue(activity.logAdapter.getCount() > 0);
        activity.findViewById(ru.altato.ScancodeBarcodeScannerCPT.intent.R.id.btnClearLog).performClick();
        // Clear empties the adapter at once, with no looper run.
        assertEquals(0, activity.logAdapter.getCount());

        Thread worker = new Thread(() -> logger.logInfo("line from a worker"));
        worker.start();
        worker.join();
        Waits.idle(0);
        // A line logged on a worker thread reaches the adapter once the main looper runs.
        assertEquals(1, Waits.count(activity.logAdapter, "line from a worker"));

        ArrayAdapter<String> log = activity.logAdapter;
        while (log.getCount() < 1024)
            log.add("filler");
        logger.logInfo("line 1025");
        Waits.idle(0);
        // At 1024 lines the log is emptied before the new line is added, so 1024 fillers plus one
        // line leave one item.
        assertEquals(1, log.getCount());
        assertTrue(log.getItem(0).endsWith("line 1025"));
    }
}
