/*
 * Reads and writes single values in named SharedPreferences files through a Context kept by init.
 * init must run before any other call, or prefs meets a null context.
 */
package net.ralrodex.frameworks.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper: the file argument is the preferences name.
 */
public class PreferenceUtil {

    private static Context context;

    public static void init(Context value) {
        // The application context is kept so that the static field does not hold on to a screen.
        context = value.getApplicationContext() != null ? value.getApplicationContext() : value;
    }

    private static SharedPreferences prefs(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key is absent
     */
    public static String getString(String file, String key) {
        return prefs(file).getString(key, null);
    }

    /**
     * A missing key also gives 0 here, and false in getBoolean, so exists is what tells a stored
     * default from an absent key.
     */
    public static int getInt(String file, String key) {
        return prefs(file).getInt(key, 0);
    }

    public static boolean getBoolean(String file, String key) {
        return prefs(file).getBoolean(key, false);
    }

    public static boolean exists(String file, String key) {
        return prefs(file).contains(key);
    }

    public static void put(String file, String key, String value) {
        // commit writes to disk before returning, and its success flag is dropped.
        prefs(file).edit().putString(key, value).commit();
    }

    public static void put(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).commit();
    }

    public static void put(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).commit();
    }

    public static void remove(String file, String key) {
        prefs(file).edit().remove(key).commit();
    }

    public static void clear(String file) {
        prefs(file).edit().clear().commit();
    }
}
