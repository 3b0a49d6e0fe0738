/*
 * Shared Robolectric setup for the app tests. It holds a GameServer started on first use on the
 * port of the configured Server_Url, and polling helpers that idle the main looper until a
 * condition holds. It also matches Adjust packages and tagged app logs, launches activities,
 * detects exit calls and prints the view tree. Every wait goes through await, which fails after 15
 * seconds.
 */
package com.zenvatia.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obriBex.sdk.LoginSDKActivity;
import com.obriBex.sdk.utils.Logger;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Starts the app as Android does, with the game server stand-in up at the config's Server_Url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static GameServer server;

    /**
     * Created once per JVM and shared by every test, taking only the port from the config. For
     * example, a Server_Url with port 8080 gives a server on 8080, and a URL without a port gives
     * -1.
     */
    static GameServer server() throws Exception {
        if (server == null) {
            String url = Logger.getConfigValue(RuntimeEnvironment.getApplication(), "Server_Url");
            server = new GameServer(Uri.parse(url).getPort());
        }
        return server;
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Each round checks the condition, asserts that time remains, runs pending main-looper
        // tasks and then sleeps 20 ms, so posted callbacks run while background work goes on.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for Adjust's log of the package that holds all the given lines, and answers it. */
    static String adjustPackage(String... lines) throws InterruptedException {
        String[] found = new String[1];
        await("Adjust package " + String.join(",", lines), () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
                // Runs of spaces and tabs collapse to one space, so Adjust's aligned columns match
                // single-spaced lines such as "revenue 4.99000".
                String msg = item.msg.replaceAll("[ \t]+", " ");
                boolean all = true;
                for (String line : lines) {
                    // Each expected line must be a whole line of the package: a newline, one
                    // space, the text, then a newline or the end of the message. So "currency USD"
                    // does not match inside "currency USDX".
                    all &= msg.contains("\n " + line + "\n") || msg.endsWith("\n " + line);
                }
                if (all) {
                    found[0] = msg;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a log of the tag that starts with the prefix, and answers the rest of it. */
    static String logged(String tag, String prefix) throws InterruptedException {
        String[] msg = new String[1];
        // filter stops count from skipping the stream, so peek runs and keeps the last matching
        // message, and its prefix is cut off below.
        await(tag + " log " + prefix, () -> ShadowLog.getLogsForTag(tag).stream()
                .filter(item -> item.msg.startsWith(prefix)).peek(item -> msg[0] = item.msg).count() > 0);
        return msg[0].substring(prefix.length());
    }

    static ActivityController<MainActivity> startMain() {
        // setup drives create, start, post-create, resume and visible, as a launch does on
        // Android.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the activity that the given one started last, as Android would. */
    static LoginSDKActivity openLoginScreen(Activity from) {
        // Takes a recorded start from the shadow and asserts that it targets LoginSDKActivity
        // before building the activity from that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginSDKActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginSDKActivity.class, intent).setup().get();
    }

    /** Runs the action and answers whether it tried to end the process. */
    static boolean exits(Runnable action) {
        // Only exit is vetoed. checkPermission is left empty so everything else still runs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException ex) {
            // Only the SecurityException raised by checkExit counts as an exit, and any other
            // gives false.
            return ex.getMessage().startsWith("exit");
        } finally {
            // Setting the manager back to null in finally lets later System.exit calls behave
            // normally again.
            System.setSecurityManager(null);
        }
    }

    /** Prints the visible views of the window, as the screen shows them. */
    static void printScreen(String title, View view, String indent) {
        // An empty indent marks the root call, so the title prints once.
        if (indent.isEmpty()) {
            System.out.println("== " + title);
        }
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printScreen(title, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
