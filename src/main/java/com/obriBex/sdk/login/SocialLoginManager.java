/*
 * Wraps the Facebook LoginManager. The constructor registers one callback on a CallbackManager,
 * and login stores the listener before starting a login that asks for public_profile read
 * permission. The outcome arrives later through callbackManager, and the callback passes the user
 * id, a cancel text or the error message to the listener from the latest login call.
 */
package com.obriBex.sdk.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obriBex.sdk.callback.MessageListener;

import java.util.Collections;

/**
 * Facebook login: answers the listener with the Facebook user id.
 */
public class SocialLoginManager {
    private static SocialLoginManager instance;
    /**
     * Public so the hosting activity can hand it its onActivityResult data, which the Facebook
     * callback below needs in order to fire.
     */
    public CallbackManager callbackManager;
    private MessageListener listener;

    public static SocialLoginManager getInstance() {
        if (instance == null) {
            instance = new SocialLoginManager();
        }
        return instance;
    }

    private SocialLoginManager() {
        callbackManager = CallbackManager.Factory.create();
        // The constructor runs once per process, so this callback is registered once, and each
        // login only swaps the listener it reports to.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                listener.onSuccess(loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                listener.onFailure("Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailure(error.getMessage());
            }
        });
    }

    public void login(Activity activity, MessageListener listener) {
        // Set before the login starts, because the callback reads this field whenever the result
        // comes back.
        this.listener = listener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }
}
