// Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt). No Facebook screen is
// shown: logInWithReadPermissions starts the intent action "com.facebook.LOGIN" for result, and the
// account comes back in the result's extras "user_id" and "access_token".
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra("user_id") == null) {
            callback.onError(new FacebookException("no Facebook account in the result"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"))));
        }
        return true;
    }
}
