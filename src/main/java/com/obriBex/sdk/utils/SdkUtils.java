/*
 * Registers an activity with SdkActivityManager through one static call.
 */
package com.obriBex.sdk.utils;

import android.app.Activity;

public class SdkUtils {
    /**
     * Hands the activity to the SDK, so that exiting the app finishes it too.
     */
    public static void init(Activity activity) {
        SdkActivityManager.getInstance().addActivity(activity);
    }
}
