/*
 * Keeps a list of registered activities. exitApp finishes each of them, empties the list and ends
 * the process.
 */
package com.obriBex.sdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that the SDK was handed, to end them all when the app exits.
 */
public class SdkActivityManager {
    private static final SdkActivityManager instance = new SdkActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static SdkActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // contains compares with equals, so an activity registered twice keeps a single entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
        // finish only schedules each close, and exit then ends the process at once.
        System.exit(0);
    }
}
