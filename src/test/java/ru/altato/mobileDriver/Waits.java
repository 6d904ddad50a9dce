package ru.altato.mobileDriver;

import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs the main looper, where broadcasts and log lines arrive, while real time passes; the looper's
 * clock moves along, so the log list's smooth scroll (reposted every frame) comes to an end.
 */
public final class Waits {

    /**
     * Runs due tasks before the first check, so work already posted counts at once. Each 20 ms
     * sleep also moves the looper clock 20 ms, so delayed posts fall due. The result is the
     * condition's value after the deadline.
     */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        runDue();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            runDue();
        }
        return condition.getAsBoolean();
    }

    private static void runDue() {
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        // The 1000-task cap stops a task that keeps reposting itself from spinning here forever.
        for (int i = 0; i < 1000 && !looper.isIdle(); i++)
            looper.runOneTask();
    }

    /**
     * idle(0) runs only what is due now.
     */
    public static void idle(long millis) throws InterruptedException {
        until(() -> false, millis);
    }

    /**
     * Counts rows that contain the text, not occurrences: a row holding it twice counts once.
     */
    public static int count(ArrayAdapter<String> log, String text) {
        int n = 0;
        for (int i = 0; i < log.getCount(); i++) {
            if (log.getItem(i).contains(text))
                n++;
        }
        return n;
    }
}
