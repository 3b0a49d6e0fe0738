/*
 * Wraps debug logging and reads single keys from the properties file in the app's assets.
 */
package com.obriBex.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Logs for the SDK and reads the SDK config, assets/sdk_config.properties.
 */
public class Logger {
    private static final String CONFIG_FILE = "sdk_config.properties";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Answers the config value of the key, or "" when the key or the config is missing.
     */
    public static String getConfigValue(Context context, String key) {
        // The file is opened and parsed again on every call, with no cache.
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (Exception ex) {
            // A missing or unreadable file is only logged, which leaves properties empty so the
            // default below applies.
            log(AppConstants.TAG, "read config failed==" + ex);
        }
        // Surrounding spaces are trimmed, so "  x " becomes "x", and an absent key gives "".
        return properties.getProperty(key, "").trim();
    }
}
