/*
 * Wraps one private SharedPreferences file, "bravitor_sdk", in static getters and setters.
 */
package com.u8.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved state: consent, device activation, orders and the last role report.
 */
public class PreferenceUtils {
    /**
     * This stays null until initPreferenceUtils runs, so any getter or setter called before then
     * throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void initPreferenceUtils(Context context) {
        // Keeping the application context means this static field holds no Activity.
        preferences = context.getApplicationContext().getSharedPreferences("bravitor_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        // apply writes to disk later, but the new value can be read at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static String getPrefString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
