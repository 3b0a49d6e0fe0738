/*
 * Extends the SDK's GlobalApplication only to change onCreate; the grant must come before
 * super.onCreate so that startup already sees the permission.
 */
package com.zenvatia.abb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.obriBex.sdk.GlobalApplication;

/** GlobalApplication with the INTERNET permission granted first, as Android grants it at install. */
public class TestApplication extends GlobalApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
