/*
 * Finds the app's native library directory through the package manager and passes it, with the
 * activity, to the native LoadDll method.
 */
package ru.altato.mobileDriver.tests;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class TestNative {

    private native void LoadDll(Activity act, String nativeLibDir);

    public final void loadNativeLibrary(Activity act) {
        PackageManager pm = act.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(act.getPackageName(), 0);
            String nativeLibDir = ai.nativeLibraryDir;
            LoadDll(act, nativeLibDir);

        } catch ( PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the trace is printed and LoadDll is not called.
            e.printStackTrace();
        }
    }
}
