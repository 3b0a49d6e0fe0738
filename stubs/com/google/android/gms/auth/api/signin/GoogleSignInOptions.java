// Stand-in for Google Sign-In's GoogleSignInOptions (sign-in service, not rebuilt).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Sets nothing here; Google's DEFAULT_SIGN_IN asks for the id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
