package io.newfaces;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.parse.ParseReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Scanner;
import java.util.concurrent.Callable;

import io.newfaces.activity.MainActivity;
import io.newfaces.util.PreferenceHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs under Robolectric against the local Parse Server
 * (stubs/parse-server). Parse's callbacks arrive on the main looper, so waiting idles it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Robolectric runs on the host JVM, so localhost is this machine, where the Parse Server
     * listens.
     */
    static final String SERVER = "http://localhost:1337/parse";

    /** Each test runs as in a process of its own: Parse and the local broadcasts start afresh. */
    @After
    public void endProcess() throws Exception {
        ParseReset.reset();
        // LocalBroadcastManager keeps a static instance bound to the first application. Clearing
        // it lets the next test's application get its own.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, since idling the looper does not advance it and server
        // replies arrive from other threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs the callbacks already posted, so a condition that already holds
            // costs no sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets a server reply reach the main looper's queue before the next idle.
            Thread.sleep(50);
        }
    }

    /** Signs up a new user on this device, with a unique name. */
    protected static ParseUser signUp(String name) throws Exception {
        ParseUser user = new ParseUser();
        // The nanoTime suffix keeps usernames unique across tests that share the server.
        user.setUsername(name + System.nanoTime());
        user.setPassword("secret");
        user.put("name", name);
        user.signUp();
        return user;
    }

    /** Starts the main screen for a user whose profile is set, once its start has settled. */
    protected static MainActivity startMain(ParseUser user) throws Exception {
        user.put("alreadySetProfile", true);
        user.save();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the installation flag and the first fragment, so tests begin on a settled
        // screen.
        waitUntil(() -> PreferenceHelper.getBoolean("keyPrefParseInstallationCouldBeSaved", false, activity)
                && activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        return activity;
    }

    /** A request to the server with the master key, as the server's admin would send it. */
    protected static JSONObject rest(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "newfaces");
        // The master key passes ACLs and class-level permissions, so tests can change any user or
        // schema.
        connection.setRequestProperty("X-Parse-Master-Key", "local-dev-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // getInputStream throws for status 400 and above, so the error stream is read instead and
        // the server's error JSON is returned.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The delimiter \A reads the whole body as one token. An empty body gives {}.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    /** The list a dialog shows, such as a share or picture chooser. */
    protected static ListView listIn(Dialog dialog) {
        ArrayDeque<View> views = new ArrayDeque<>();
        // The search is breadth-first from the decor view, so the ListView nearest the root wins.
        // Null when there is none.
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof ListView) {
                return (ListView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
