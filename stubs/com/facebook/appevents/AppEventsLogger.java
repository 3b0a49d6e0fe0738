// Stand-in for the Facebook SDK's AppEventsLogger (ad and analytics service, not rebuilt).
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    /**
     * The logger here has no logging methods, unlike Facebook's, which logs app events.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
