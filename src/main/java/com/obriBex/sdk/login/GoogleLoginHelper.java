/*
 * Starts Google sign-in from an activity and reports the account id to a MessageListener. signIn
 * stores the listener and launches the sign-in intent under RC_SIGN_IN. The activity then has to
 * pass the returned data to handleSignInResult, which reads the signed-in account from it. The
 * singleton keeps only the listener from the latest signIn.
 */
package com.obriBex.sdk.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.obriBex.sdk.callback.MessageListener;

/**
 * Google login: its sign-in intent goes out on request code 9001, and handleSignInResult answers the
 * listener with the Google account id.
 */
public class GoogleLoginHelper {
    /**
     * The request code that identifies this sign-in's result in the activity's onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;
    private static GoogleLoginHelper instance;
    private MessageListener listener;

    public static GoogleLoginHelper getInstance() {
        if (instance == null) {
            instance = new GoogleLoginHelper();
        }
        return instance;
    }

    public void signIn(Activity activity, MessageListener listener) {
        this.listener = listener;
        Intent intent = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void handleSignInResult(Intent data) {
        // The result is parsed before the listener check, and with no listener it is dropped.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (listener == null) {
            return;
        }
        if (task.isSuccessful()) {
            // getId is the Google account id, which the login dialog posts as the account.
            listener.onSuccess(task.getResult().getId());
        } else {
            listener.onFailure("Google login failed==" + task.getException());
        }
    }
}
