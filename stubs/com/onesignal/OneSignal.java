// Stand-in for OneSignal (push service, not rebuilt: the served one needs Google's push service).
// It keeps the settings that the app gives at init.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption {None, InAppAlert, Notification}

    static Builder settings;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        final Context context;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        /**
         * init here only stores this builder in settings; OneSignal's init starts its push
         * service.
         */
        public void init() {
            settings = this;
        }
    }
}
