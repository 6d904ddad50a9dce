package license;

import android.content.Context;

import ru.altato.mobileDriver.Logger;

/**
 * Licence state of the driver. The licence format and its check are the vendor's and are not part
 * of these sources, and the licence service refuses: the driver is never licensed, so valid is
 * false whatever the licence file holds.
 */
public final class LicenseManager {
    public static LicenseManager instance;

    /**
     * A constant: no licence reply or licence file ever turns it true.
     */
    public final boolean valid = false;

    private LicenseManager(Context context) {
        Logger.getInstance(context).logInfo("licence: not valid");
    }

    /**
     * Only the first call builds the instance and logs; later calls return it whatever context
     * they pass.
     */
    public static LicenseManager getInstance(Context context) {
        if (instance == null)
            instance = new LicenseManager(context);
        return instance;
    }
}
