/*
 * Looks up a layout id by name in the app's package at run time, and returns 0 when there is no
 * such layout.
 */
package com.obriBex.sdk.utils;

import android.content.Context;

public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
