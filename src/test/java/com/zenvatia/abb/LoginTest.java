/*
 * Robolectric tests of the login flow: MainActivity opens LoginSDKActivity, whose dialog offers
 * guest, Facebook and Google logins, and a finished login leaves loginUid and loginToken in the
 * PrefsUtil preferences. Tests that complete a login first call server() from AppTestBase, then
 * drive the dialog through loginWith, which fakes the social sign-in's activity result and reads
 * back the saved uid. The saved uid and token are the state carried from one start to the next: a
 * later start of MainActivity logs in from them by itself, and a planted token that was never
 * issued makes that auto-login fail. Other tests reach the login screen through the page's
 * JsBridge, a brought-to-front intent and the back button.
 */
package com.zenvatia.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.obriBex.sdk.LoginSDKActivity;
import com.obriBex.sdk.utils.JsBridge;
import com.obriBex.sdk.utils.Logger;
import com.obriBex.sdk.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Reads a string preference with "" as the default; the cast assumes the key holds a String.
     */
    private static String saved(Activity activity, String key) {
        return (String) PrefsUtil.get(activity, key, "");
    }

    /**
     * Logs in from the dialog's button, handing a social login its account as the activity result,
     * and answers the uid that the login saved.
     */
    private static String loginWith(LoginSDKActivity login, int button, String loginType, int requestCode,
                                    Intent result) throws Exception {
        // The button is looked up on the latest dialog, so the login dialog must be the last one
        // shown when this runs.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // A guest login passes no result and starts no activity for result; Facebook and Google
        // logins get their answer faked here.
        if (result != null) {
            // The login must already have started an activity for result with the expected request
            // code before its answer is delivered.
            ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(requestCode, sent.requestCode);
            // Delivers RESULT_OK with the account extras that the sign-in stubs read: user_id for
            // Facebook, id for Google.
            shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK, result);
        }
        // Finishing marks the end of the login, so the uid is read only after it.
        await("login screen closes", login::isFinishing);
        String uid = saved(login, "loginUid");
        // For uid 10001 and a guest login the expected callback parameters are
        // {"uid":"10001","login_type":"guest"}, paired with the event token z7ctpc.
        adjustPackage("event_token z7ctpc", "callback_params {\"uid\":\"" + uid + "\",\"login_type\":\"" + loginType + "\"}");
        return uid;
    }

    @Test
    public void newPlayerLogsInAsGuestAndNextStartLogsInByItself() throws Exception {
        server();
        MainActivity main = startMain().get();
        LoginSDKActivity login = openLoginScreen(main);
        // The latest dialog right after opening the login screen is taken as the login dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        printScreen("MainActivity", main.getWindow().getDecorView(), "");
        printScreen("LoginSDKActivity's login dialog", dialog.getWindow().getDecorView(), "");

        // Request code 0 goes unused because a guest login gets no faked result.
        String uid = loginWith(login, R.id.sdk_login_guest, "guest", 0, null);
        String token = saved(main, "loginToken");
        assertFalse(dialog.isShowing());
        WebView webView = main.findViewById(R.id.mWebview);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("== the WebView loads " + url);
        // The page URL is the Game_Url config value plus the login, e.g. uid 10001 and token ab12
        // give that value followed by ?uid=10001&token=ab12.
        assertEquals(Logger.getConfigValue(main, "Game_Url") + "?uid=" + uid + "&token=" + token, url);

        // A second MainActivity over the same preferences must log in from the saved uid and token
        // without the dialog.
        LoginSDKActivity next = openLoginScreen(startMain().get());
        await("auto-login", next::isFinishing);
        // The latest dialog is still the first one, so the auto-login showed no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Auto-login keeps the uid but saves a fresh token, so the old token must differ from the
        // new one.
        assertEquals(uid, saved(next, "loginUid"));
        assertNotEquals(token, saved(next, "loginToken"));
    }

    @Test
    public void refusedAutoLoginShowsTheDialog() throws Exception {
        server();
        MainActivity main = startMain().get();
        // Plants a saved login whose token the server never issued, so the auto-login is refused.
        PrefsUtil.put(main, "loginUid", "10001");
        PrefsUtil.put(main, "loginToken", "not-the-token");
        LoginSDKActivity login = openLoginScreen(main);
        // The dialog appears only once the refusal comes back, so the test waits for it rather
        // than checking at once.
        await("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The toast joins "Login failed: " with the server's msg, here invalid token.
        assertEquals("Login failed: invalid token", ShadowToast.getTextOfLatestToast());
        // After a refusal the login screen stays open for a login by hand.
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookLoginGivesItsOwnAccount() throws Exception {
        server();
        // 64206 equals LoginManager.LOGIN_REQUEST_CODE, the code the Facebook sign-in starts its
        // login with.
        loginWith(openLoginScreen(startMain().get()), R.id.sdk_login_facebook, "facebook", 64206,
                new Intent().putExtra("user_id", "fb-1"));
    }

    @Test
    public void googleLoginGivesItsOwnAccount() throws Exception {
        server();
        // loginWith checks that the Google login starts for result with this code and waits for
        // the login screen to finish.
        loginWith(openLoginScreen(startMain().get()), R.id.sdk_login_google, "google", 9001,
                new Intent().putExtra("id", "g-1"));
    }

    @Test
    public void pageSwitchesAccountWhileLoggedIn() throws Exception {
        // No server is started: no login is completed in this test.
        MainActivity main = startMain().get();
        // Consumes the LoginSDKActivity start that MainActivity makes at launch, so the next
        // started intent is the one changeAccount causes.
        shadowOf(main).getNextStartedActivity();
        // Plants a saved uid so the switch happens while a login is on record.
        PrefsUtil.put(main, "loginUid", "10001");
        WebView webView = main.findViewById(R.id.mWebview);
        ((JsBridge) shadowOf(webView).getJavascriptInterface("androidObj")).changeAccount();
        LoginSDKActivity login = openLoginScreen(main);
        // The login screen learns why it opened from the type extra.
        assertEquals("changeAccount", login.getIntent().getStringExtra("type"));
        // An account switch shows the dialog at once, with no auto-login to wait for.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginScreenBroughtToFrontCloses() {
        // Reuses MainActivity's launch intent for LoginSDKActivity with
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT added.
        Intent intent = shadowOf(startMain().get()).getNextStartedActivity().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        LoginSDKActivity login = Robolectric.buildActivity(LoginSDKActivity.class, intent).create().get();
        // The activity must finish already during onCreate, with no login shown.
        assertTrue(login.isFinishing());
        // Activity sets mCalled when super.onCreate runs; finishing early must not skip it, since
        // Android rejects an onCreate that never calls super.
        assertTrue("super.onCreate was called", ReflectionHelpers.getField(login, "mCalled"));
    }

    @Test
    public void backOnLoginScreenAsksToConfirm() throws Exception {
        LoginSDKActivity login = openLoginScreen(startMain().get());
        // Back is first refused with the negative button; idling the main looper runs anything the
        // click posted before the check.
        login.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());

        login.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the positive button must be seen by exits as leaving the app, and the
        // activity must then be finishing.
        assertTrue(exits(() -> {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(login.isFinishing());
    }
}
