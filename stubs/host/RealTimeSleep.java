package host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host clock for Robolectric (robolectric.properties): SystemClock.sleep takes real time as on a
 * device. Robolectric's own sleep only moves its fake clock, which would turn the driver's paced
 * loops (the heartbeat's pings, FileWaiter's polling) into busy loops.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealTimeSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Returns early when interrupted, unlike Android's SystemClock.sleep, which always
            // sleeps the full time.
            Thread.currentThread().interrupt();
        }
    }
}
