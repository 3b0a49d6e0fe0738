/*
 * Robolectric tests of MainActivity, the screen that holds the game's WebView, an intro
 * CustomVideoView with a skip button, and a loading bar. Game URLs reach the screen as
 * DataSyncEvent posts on the default EventBus: the first one plays the intro over the hidden page,
 * and the videoState preference saved once the intro ends keeps later URLs from playing it again.
 * The tests also cover the back-button exit dialog and that each lifecycle step is logged under
 * AppConstants.TAG and reaches Adjust, with the screen leaving EventBus and detaching its WebView
 * on destroy. None of them starts the game server.
 */
package com.zenvatia.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.obriBex.sdk.LoginSDKActivity;
import com.obriBex.sdk.event.DataSyncEvent;
import com.obriBex.sdk.utils.AppConstants;
import com.obriBex.sdk.utils.JsBridge;
import com.obriBex.sdk.utils.PrefsUtil;
import com.obriBex.sdk.views.CustomVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

public class MainScreenTest extends AppTestBase {

    @Test
    public void mainScreenOpensAndAsksForLogin() throws Exception {
        MainActivity main = startMain().get();
        WebView webView = main.findViewById(R.id.mWebview);
        SeekBar loading = main.findViewById(R.id.loading_seekBar);
        // At launch the page is visible while the video and its skip button take no space.
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_skip).getVisibility());
        // Waits for any progress above 0 on the loading bar.
        await("loading bar moves", () -> loading.getProgress() > 0);
        // The page's JavaScript reaches the app through a JsBridge registered as androidObj.
        assertTrue(shadowOf(webView).getJavascriptInterface("androidObj") instanceof JsBridge);
        // A secure page may not load insecure http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Launch alone starts LoginSDKActivity, asking for a login before any game URL arrives.
        assertEquals(LoginSDKActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameShowsAfterIntroVideoOnlyTheFirstTime() {
        MainActivity main = startMain().get();
        WebView webView = main.findViewById(R.id.mWebview);
        CustomVideoView video = main.findViewById(R.id.videoView);
        View skip = main.findViewById(R.id.img_skip);
        ShadowVideoView shadowVideo = shadowOf(video);
        // Ties the raw resource id to the entry intro_video, since the expected video path below
        // spells the id as a number.
        assertEquals("intro_video", main.getResources().getResourceEntryName(2131361793));

        // The first game URL, with videoState not yet saved, plays the intro instead of showing
        // the page; INVISIBLE keeps the page laid out while hidden.
        EventBus.getDefault().post(new DataSyncEvent("http://localhost/game?uid=1"));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals("android.resource://com.zenvatia.abb/2131361793", shadowVideo.getVideoPath());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        // The skip button is still hidden 4 seconds in and shown by 5, so it appears between the
        // fourth and fifth second of the intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skipping shows the page, hides the video and saves videoState as true, which later URLs
        // check.
        skip.performClick();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        assertTrue((Boolean) PrefsUtil.get(main, "videoState", false));

        // With videoState saved, a new URL loads straight into the visible page and the video
        // stays gone.
        EventBus.getDefault().post(new DataSyncEvent("http://localhost/game?uid=2"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals("http://localhost/game?uid=2", shadowOf(webView).getLastLoadedUrl());

        // The playVideo event replays the intro on demand without loading a URL: the last URL
        // stays the uid=2 one.
        EventBus.getDefault().post(new DataSyncEvent("playVideo"));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals("http://localhost/game?uid=2", shadowOf(webView).getLastLoadedUrl());
        // Ending the video, fed here through its completion listener, has the same effect as the
        // skip button.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void backAsksToConfirmExit() {
        MainActivity main = startMain().get();
        // Back arrives as a key-down to onKeyDown; the negative button keeps the app open once the
        // main looper has run what the click posted.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must be seen by exits as leaving the app, and the activity must then
        // be finishing.
        assertTrue(exits(() -> {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(main.isFinishing());
    }

    @Test
    public void lifecycleReachesAdjustAndTheSdk() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        WebView webView = main.findViewById(R.id.mWebview);
        // logged takes a tag and a message; the lifecycle messages end with ==.
        logged(AppConstants.TAG, "onStart==");
        logged(AppConstants.TAG, "onResume==");
        logged("Adjust", "Subsession start");
        // Calls onActivityResult directly; RESULT_OK is -1, so request code 1 is logged as
        // onActivityResult==1,-1.
        main.onActivityResult(1, Activity.RESULT_OK, null);
        logged(AppConstants.TAG, "onActivityResult==1,-1");
        // Pausing, stopping and destroying must log onStop and onDestroy, unregister from
        // EventBus, detach the WebView and end the Adjust subsession.
        controller.pause().stop().destroy();
        logged(AppConstants.TAG, "onStop==");
        logged(AppConstants.TAG, "onDestroy==");
        assertFalse(EventBus.getDefault().isRegistered(main));
        assertNull(webView.getParent());
        logged("Adjust", "Subsession end");
    }
}
