// Stand-in for Google Sign-In's GoogleSignInClient (sign-in service, not rebuilt): its sign-in intent
// has the action "com.google.android.gms.auth.GOOGLE_SIGN_IN" and shows no Google screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * No signOut or revokeAccess here, unlike Google's client.
 */
public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
