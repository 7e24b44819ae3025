/*
 * Every method opens the same private file through the given context, so any context of the app
 * sees the same values.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, in one SharedPreferences file; a missing string is empty, a missing
 * number 0.
 */
public class PrefsStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dx_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int get(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
