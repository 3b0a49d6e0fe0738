/*
 * Checks under Robolectric that tracking calls reach Adjust and show up as logged packages. It
 * covers page calls through the androidObj bridge, the filter on level milestones, and the parsing
 * of payment amounts. Each test starts MainActivity so the SDK is set up, then waits in
 * adjustPackage for a log entry that holds the expected lines.
 */
package com.zenvatia.abb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obriBex.sdk.utils.AdjustTracker;
import com.obriBex.sdk.utils.JsBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTestBase {

    @Test
    public void pageCallsReachAdjust() throws Exception {
        MainActivity main = startMain().get();
        WebView webView = main.findViewById(R.id.mWebview);
        // Fetches the bridge from the WebView shadow under the name the page uses, so the call is
        // the same one the page would make.
        JsBridge androidObj = (JsBridge) shadowOf(webView).getJavascriptInterface("androidObj");
        androidObj.trackPayment("u1", "s1", "o1", "12", "4.99", "tx1", "p1");
        adjustPackage("event_token px4p5g", "revenue 4.99000", "currency USD", "deduplication_id tx1",
                "callback_params {\"uid\":\"u1\",\"serverid\":\"s1\",\"playerid\":\"p1\",\"orderid\":\"o1\",\"level\":\"12\",\"channelid\":\"GP\"}");
        androidObj.trackEventOne();
        adjustPackage("event_token 1w1a7l");
    }

    @Test
    public void levelMilestoneOnlyFor10And40And80() throws Exception {
        startMain();
        AdjustTracker tracker = AdjustTracker.getInstance();
        // The uid carries the trimmed level, so a milestone wrongly sent for "041" or "41" would
        // show as m040 or m41 in the log.
        for (String level : new String[] {"41", " 40", "040", "10", "40", "80"}) {
            tracker.trackRoleLevelMilestone("m" + level.trim(), "s1", level, "p1");
        }
        adjustPackage("event_token skb5vr", "callback_params {\"uid\":\"m10\",\"serverid\":\"s1\",\"playerid\":\"p1\"}");
        adjustPackage("event_token b9iani", "callback_params {\"uid\":\"m40\",\"serverid\":\"s1\",\"playerid\":\"p1\"}");
        // The event for level 80 is matched by its token alone.
        adjustPackage("event_token 5bqqge");
        assertFalse(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.contains("m41") || l.msg.contains("m040")));
    }

    @Test
    public void paymentAmountMustBeANumber() throws Exception {
        startMain();
        // A comma decimal with a currency suffix fails to parse, and the exception reaches the
        // caller instead of being swallowed.
        assertThrows(NumberFormatException.class, () -> AdjustTracker.getInstance().onEventPay("4,99 USD"));
        AdjustTracker.getInstance().onEventPay("4.99");
        adjustPackage("event_token 6yaaif", "revenue 4.99000", "currency USD");
    }
}
