/*
 * Fronts the SDK for the host activity. init subscribes that activity to the EventBus so it
 * receives the DataSyncEvent posted after login, login opens LoginSDKActivity, and onDestroy ends
 * the subscription. The other lifecycle hooks only log. The one shared instance is created eagerly
 * and keeps no per-activity state, so every caller uses the same object. init has to run before
 * the activity waits for events, and onDestroy after it, so that each registration is paired with
 * its removal.
 */
package com.obriBex.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obriBex.sdk.LoginSDKActivity;
import com.obriBex.sdk.callback.ActivityResultCallback;
import com.obriBex.sdk.callback.InitCallback;
import com.obriBex.sdk.utils.AppConstants;
import com.obriBex.sdk.utils.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * The SDK's entry for the game's activity: init, login and the activity's lifecycle.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private final String logTag = AppConstants.TAG;
    private boolean checkEnabled;

    public static SdkManager getInstance() {
        return instance;
    }

    public void setCheckEnabled(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
    }

    /**
     * Registers the activity for the SDK's DataSyncEvents and answers the callback.
     */
    public void init(InitCallback callback, Activity activity, String param) {
        // The guard stops a second init on the same activity from registering it twice, which
        // EventBus refuses with an exception.
        if (!EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().register(activity);
        }
        // Success is reported every time: nothing here calls onFailure.
        callback.onSuccess("init success");
    }

    public void login(Activity activity, String param, String[] extras) {
        activity.startActivity(new Intent(activity, LoginSDKActivity.class));
    }

    public void onStart(Activity activity, String param) {
        Logger.log(logTag, "onStart==" + activity);
    }

    public void onStop(Activity activity, String param) {
        Logger.log(logTag, "onStop==" + activity);
    }

    public void onResume(Activity activity, String param) {
        Logger.log(logTag, "onResume==" + activity);
    }

    public void onDestroy(Activity activity) {
        // Ends the registration made by init, so a finished activity stops receiving events.
        EventBus.getDefault().unregister(activity);
        Logger.log(logTag, "onDestroy==" + activity);
    }

    public void releaseWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // The WebView leaves its parent before it is stopped and destroyed, so no layout still
        // holds the destroyed view.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 ActivityResultCallback callback) {
        Logger.log(logTag, "onActivityResult==" + requestCode + "," + resultCode);
        // Only RESULT_OK counts as success. RESULT_CANCELED (0) or any custom code goes to
        // onFailure with the code in the text, for example "resultCode==0".
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(requestCode, "");
        } else {
            callback.onFailure(requestCode, "resultCode==" + resultCode);
        }
    }
}
