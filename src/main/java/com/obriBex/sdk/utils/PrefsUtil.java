/*
 * Reads and writes the SDK's values in a private SharedPreferences file, picking the typed getter
 * or putter from the runtime type of the value or default.
 */
package com.obriBex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, in one SharedPreferences file. Booleans are kept as booleans, any other value as text.
 */
public class PrefsUtil {
    private static final String FILE_NAME = "sdk_prefs";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Takes the application context so no activity is held. get and put call init themselves,
        // so no separate setup call is needed.
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        init(context);
        // The default's type picks the getter: a Boolean default reads a boolean, and anything
        // else reads a string. For example, get(c, "guestAccount", "") returns the stored text or
        // "", and an integer stored through put comes back as text such as "5".
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        // Reading a key stored as a boolean with a non-Boolean default makes SharedPreferences
        // throw ClassCastException.
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        init(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply takes effect in memory at once and writes to disk in the background, without
        // reporting a failure.
        editor.apply();
    }
}
