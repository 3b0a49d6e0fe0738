/*
 * Starts the app under Robolectric and checks three startup behaviors. Adjust starts with the
 * configured app token in the sandbox and gets the push token the app logs. The WebView client
 * saves cacheable files on disk and serves repeat requests from there. The uncaught exception
 * handler shows a toast, reports the crash to the server and exits. These steps run
 * asynchronously, so the test waits on logs and the main looper through the AppTestBase helpers.
 */
package com.zenvatia.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.obriBex.sdk.utils.AppConstants;
import com.obriBex.sdk.utils.Logger;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class AppStartTest extends AppTestBase {

    @Test
    public void adjustStartsFromTheConfigAndGetsThePushToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app logs the push token after "token===", and the rest of that line is the token
        // Adjust must carry.
        String pushToken = logged(AppConstants.TAG, "token===");
        adjustPackage("push_token " + pushToken, "app_token " + Logger.getConfigValue(app, "Adjust_AppToken"),
                "environment sandbox");

        // Reflection reaches the handler's config so the app's own attribution listener can be
        // invoked directly with a chosen attribution.
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        ((IActivityHandler) handler.get(Adjust.getDefaultInstance())).getAdjustConfig()
                .onAttributionChangedListener.onAttributionChanged(attribution);
        // The app logs the attribution under this prefix, and the tracker name must appear in it.
        assertTrue(logged(AppConstants.TAG, "归因回传===").contains("Organic"));
    }

    @Test
    public void cacheableFilesAreFetchedOnceThenServedFromDisk() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 picks a free port on loopback, and hits counts the requests that actually reach
        // the network.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            hits.incrementAndGet();
            // A content length of 4 matches the four bytes of "data".
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("data".getBytes());
            exchange.close();
        });
        files.start();
        String base = "http://localhost:" + files.getAddress().getPort();
        WebView webView = startMain().get().findViewById(R.id.mWebview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        try {
            // Two requests for the same .json file must return the same body, but only the first
            // may reach the server.
            for (int i = 0; i < 2; i++) {
                WebResourceResponse answer = client.shouldInterceptRequest(webView, base + "/level.json");
                assertEquals("data", new String(answer.getData().readAllBytes()));
            }
            assertEquals(1, hits.get());
            // The cache directory holds exactly one file after both requests, so the repeat reused
            // that entry.
            assertEquals(1, new File(webView.getContext().getCacheDir(), "CacheWebViewCache").list().length);
            // The .html request is not intercepted: it returns null so the WebView loads it
            // itself, and the server's hit count stays at 1.
            assertNull(client.shouldInterceptRequest(webView, base + "/index.html"));
            assertEquals(1, hits.get());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void crashIsReportedBeforeTheAppEnds() throws Exception {
        int before = server().crashReports.size();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // exits turns System.exit into an exception, so the handler's exit is detected without
        // ending the test JVM.
        assertTrue(exits(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"))));
        await("the toast", () -> ShadowToast.getLatestToast() != null);
        // The exact text of the crash toast the handler shows.
        assertEquals("应用开小差了，稍后重启下，亲！", ShadowToast.getTextOfLatestToast());
        await("the report", () -> server.crashReports.size() > before);
        String report = server.crashReports.get(before);
        // The report must contain the exception and the device fields, and under this runner MODEL
        // is robolectric.
        assertTrue(report.contains("IllegalStateException: boom") && report.contains("MODEL=robolectric"));
    }
}
