/*
 * Holds the log tag used by every SDK log line, which the tests also filter on.
 */
package com.obriBex.sdk.utils;

public class AppConstants {
    public static final String TAG = "ObriBexSdk";
}
