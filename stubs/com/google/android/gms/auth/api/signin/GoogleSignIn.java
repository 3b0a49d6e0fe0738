// Stand-in for Google Sign-In (sign-in service, not rebuilt). The account comes back in the sign-in
// result's extra "id"; a result without it fails with ApiException SIGN_IN_CANCELLED (12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /**
     * Both arguments are ignored here; Google's getClient builds its client from them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id")));
    }
}
