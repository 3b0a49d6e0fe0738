/*
 * Exposes methods to the page's JavaScript. Each one passes its string arguments unchanged to the
 * AdjustTracker singleton, except changeAccount, which opens LoginSDKActivity again. Only methods
 * marked @JavascriptInterface can be called from the page. Every value arrives from the page as a
 * string, so number parsing and level checks happen in AdjustTracker: the tests show onEventPay
 * throwing NumberFormatException for text like "4,99 USD". getInstance makes a new bridge on every
 * call.
 */
package com.obriBex.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obriBex.sdk.LoginSDKActivity;

/**
 * The page's bridge, androidObj: each AdjustTracker event, and switching account.
 */
public class JsBridge {
    private final Activity activity;
    /**
     * Looked up once per bridge, and every tracking call shares the process-wide tracker.
     */
    private final AdjustTracker tracker = AdjustTracker.getInstance();

    private JsBridge(Activity activity) {
        this.activity = activity;
    }

    public static JsBridge getInstance(Activity activity, WebView webView) {
        return new JsBridge(activity);
    }

    /**
     * Calls from the page arrive on a WebView background thread, not the main thread.
     */
    @JavascriptInterface
    public void changeAccount() {
        // Starts the login screen with type=changeAccount in its extras.
        activity.startActivity(new Intent(activity, LoginSDKActivity.class).putExtra("type", "changeAccount"));
    }

    @JavascriptInterface
    public void onEventPay(String money) {
        // money is passed on as given. AdjustTracker parses it as a number, so "4.99" tracks
        // revenue 4.99 in USD.
        tracker.onEventPay(money);
    }

    @JavascriptInterface
    public void trackPayment(String uid, String serverId, String orderId, String roleLevel,
                             String payAmount, String transactionId, String playerId) {
        // According to the tests, trackPayment("u1","s1","o1","12","4.99","tx1","p1") becomes an
        // Adjust event with revenue 4.99000 USD and deduplication id tx1, with uid, server,
        // player, order and level as callback parameters.
        tracker.trackPayment(uid, serverId, orderId, roleLevel, payAmount, transactionId, playerId);
    }

    @JavascriptInterface
    public void trackEventOne() {
        // The five numbered events take no arguments, and each maps to its own Adjust event.
        tracker.trackEventOne();
    }

    @JavascriptInterface
    public void trackEventTwo() {
        tracker.trackEventTwo();
    }

    @JavascriptInterface
    public void trackEventThree() {
        tracker.trackEventThree();
    }

    @JavascriptInterface
    public void trackEventFour() {
        tracker.trackEventFour();
    }

    @JavascriptInterface
    public void trackEventFive() {
        tracker.trackEventFive();
    }

    @JavascriptInterface
    public void trackLevelUp(String uid, String serverId, String roleLevel, String playerId) {
        tracker.trackLevelUp(uid, serverId, roleLevel, playerId);
    }

    @JavascriptInterface
    public void trackLogin(String uid, String currAccType) {
        // Tracks a login from the page's side. LoginDialog also calls trackLogin after each server
        // login.
        tracker.trackLogin(uid, currAccType);
    }

    @JavascriptInterface
    public void trackRegister(String uid, String serverId, String playerId) {
        tracker.trackRegister(uid, serverId, playerId);
    }

    @JavascriptInterface
    public void trackLevelReached(String uid, String serverId, String levelName, String playerId) {
        tracker.trackLevelReached(uid, serverId, levelName, playerId);
    }

    @JavascriptInterface
    public void trackRoleLevelMilestone(String uid, String serverId, String roleLevel, String playerId) {
        // The tracker reports only levels 10, 40 and 80, and the tests show that "41" and "040"
        // send nothing.
        tracker.trackRoleLevelMilestone(uid, serverId, roleLevel, playerId);
    }

    @JavascriptInterface
    public void trackPlayerInfo(String uid, String serverId, String playerId) {
        tracker.trackPlayerInfo(uid, serverId, playerId);
    }

    @JavascriptInterface
    public void trackShareView(String uid, String serverId, String playerId, String share_id) {
        tracker.trackShareView(uid, serverId, playerId, share_id);
    }

    @JavascriptInterface
    public void trackShareClick(String uid, String serverId, String playerId, String share_id) {
        tracker.trackShareClick(uid, serverId, playerId, share_id);
    }

    @JavascriptInterface
    public void trackCurrencyChange(String uid, String serverId, String roleLevel, String playerId,
                                    String change_num, String action_type) {
        tracker.trackCurrencyChange(uid, serverId, roleLevel, playerId, change_num, action_type);
    }

    @JavascriptInterface
    public void trackLevelStart(String uid, String serverId, String level_id, String playerId) {
        tracker.trackLevelStart(uid, serverId, level_id, playerId);
    }

    @JavascriptInterface
    public void trackLevelEnd(String uid, String serverId, String level_id, String playerId) {
        tracker.trackLevelEnd(uid, serverId, level_id, playerId);
    }

    @JavascriptInterface
    public void trackLevelFail(String uid, String serverId, String level_id, String playerId) {
        tracker.trackLevelFail(uid, serverId, level_id, playerId);
    }
}
