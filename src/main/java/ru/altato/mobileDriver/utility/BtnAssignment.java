/*
 * Holds button-assignment configuration: a map from a small key enum to per-key settings, and a
 * settings directory path chosen at construction from the external storage state.
 */
package ru.altato.mobileDriver.utility;

import android.content.Context;
import android.os.Environment;

import java.util.HashMap;

public final class BtnAssignment {
    static public final class KeySetsAssignment {
        static public enum keys {
            UNKNOWN,
            PISTOL_KEY,
        }

        static public final class KeySettings {
            public boolean enabled = false;
            public String code = "505";
            public String label = "Pistol Function";
        }

        public KeySetsAssignment() {
            this.bindings = new HashMap<keys, KeySettings>();
            this.bindings.put(keys.PISTOL_KEY, new KeySettings());
        }

        /**
         * Returns the enum constant whose ordinal equals the argument. For example, 1 gives
         * PISTOL_KEY, while 0, negatives, or 2 and above give UNKNOWN. It never compares against
         * KeySettings.code.
         */
        public keys findKey(int key_code) {
            keys found = keys.UNKNOWN;

            for (keys key: keys.values()) {
                if (key_code == key.ordinal()) {
                    found = key;
                    break;
                }
            }

            return found;
        }

        public HashMap <keys, KeySettings> bindings;
    }

    final public String settingsPath;
    public Context context;

    public KeySetsAssignment keySets = new KeySetsAssignment();
    public BtnAssignment(Context context) {
        this.context = context;

        String mountpath = "";
        // The state string is lowercased before it is compared with MEDIA_MOUNTED. When storage is
        // not mounted, the path falls back to the bare "/ADC/Settings/".
        if (Environment.getExternalStorageState().toLowerCase().equals(Environment.MEDIA_MOUNTED)) mountpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.settingsPath = mountpath + "/ADC/Settings/";
    }
}
