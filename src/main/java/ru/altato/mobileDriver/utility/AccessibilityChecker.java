/*
 * Reports whether one specific accessibility service component appears in the system's
 * enabled-accessibility-services setting, and logs the raw setting value when it is present.
 */
package ru.altato.mobileDriver.utility;

import android.app.Activity;
import android.provider.Settings;

import ru.altato.mobileDriver.Logger;

final public class AccessibilityChecker {

    public static boolean isAccessibilityServiceEnabled(Activity activity) {
        final String accessibilityService = "ru.altato.generalservice/ru.altato.generalservice.services.MainService";
        boolean accessibilityFound = false;
        String settingValue = Settings.Secure.getString( activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES );
        if(settingValue != null ) {
            // This is a substring match on the colon-separated setting. A null setting, meaning
            // nothing is stored, leaves the result false.
            accessibilityFound = settingValue.contains(accessibilityService);
            Logger.getInstance(activity).logInfo(settingValue);
        }

      return accessibilityFound;
    }
}
