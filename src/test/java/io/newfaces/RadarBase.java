package io.newfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import io.newfaces.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the radar tests: users placed on the server at a random spot far from everyone else's,
 * and the app started from MainActivity for a logged-in user whose profile is set.
 */
abstract class RadarBase extends AppTest {

    /** The main screens started, the last one as main. */
    static final List<ActivityController<MainActivity>> screens = new ArrayList<>();
    /**
     * The latest started main screen; screens keeps all of them for closing.
     */
    static ActivityController<MainActivity> main;

    /**
     * Two separate draws: latitude 20 to 60, longitude -120 to -60.
     */
    final double lat = 20 + 40 * new Random().nextDouble();
    final double lon = -120 + 60 * new Random().nextDouble();

    /** Closes the main screens the test started: no timer, receiver or late answer outlives it. */
    @After
    public void closeMainScreens() {
        for (ActivityController<MainActivity> screen : screens) {
            // Lifecycle order: pause, stop, then destroy.
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    static String date(long ms) {
        // The Parse REST date form. Instant prints ISO-8601 in UTC, for example 0 gives
        // 1970-01-01T00:00:00Z.
        return "{\"__type\":\"Date\",\"iso\":\"" + Instant.ofEpochMilli(ms) + "\"}";
    }

    /** A user visible for an hour, dLat degrees north of here (0.01 is 1.11 km); more: extra fields. */
    String place(String name, double dLat, String more) throws Exception {
        // For example, dLat 0.005 places the user 556 m north. more, when given, starts with a
        // comma.
        return rest("POST", "/users", "{\"username\":\"" + name + System.nanoTime() + "\",\"password\":\"x\",\"name\":\""
                + name + "\",\"location\":{\"__type\":\"GeoPoint\",\"latitude\":" + (lat + dLat) + ",\"longitude\":" + lon
                + "},\"currentStatus\":1,\"visibleUntil\":" + date(System.currentTimeMillis() + 3600000) + more + "}").getString("objectId");
    }

    /** The user of this device, here, with the profile set, visible for an hour or invisible. */
    ParseUser me(boolean visible) throws Exception {
        ParseUser user = signUp("Mia");
        user.put("alreadySetProfile", true);
        user.put("location", new ParseGeoPoint(lat, lon));
        user.put("currentStatus", visible ? 1 : 0);
        // Invisible means status 0 and a visibleUntil a minute past.
        user.put("visibleUntil", new Date(System.currentTimeMillis() + (visible ? 3600000 : -60000)));
        user.save();
        return user;
    }

    /** Ends the user's session on the server, as when it expires: the app's requests then fail. */
    static void endSession(ParseUser user) throws Exception {
        String where = URLEncoder.encode("{\"sessionToken\":\"" + user.getSessionToken() + "\"}", "UTF-8");
        // The session is looked up by its token; the first match is deleted.
        String session = rest("GET", "/sessions?where=" + where, null).getJSONArray("results").getJSONObject(0).getString("objectId");
        rest("DELETE", "/sessions/" + session, null);
    }

    static JSONObject serverUser(String id) throws Exception {
        return rest("GET", "/users/" + id, null);
    }

    /** Starts the app's main screen and waits until it shows a screen of the given class. */
    static MainActivity start(Class<? extends Fragment> screen) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        MainActivity activity = main.get();
        waitFor(() -> screen.isInstance(shown(activity)));
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Like waitUntil, but the main looper's clock moves on too, so delayed posts run. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms, so a post delayed 2 s runs after 20
            // rounds. The sleep lets background requests go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The latest dialog, which must show the message. */
    static AlertDialog dialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    static Class<?> started(Activity activity) throws Exception {
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static String name(View view) {
        // Views without an id (NO_ID is -1) give "".
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
    }

    /** The radar's bubbles as shown: "distance badge..." each, e.g. "556 m ivFavorited". */
    static List<String> bubbles(Activity activity) {
        List<String> found = new ArrayList<>();
        collect(activity.findViewById(android.R.id.list), found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        // Hidden subtrees are skipped, so their bubbles are not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (name(view).startsWith("layoutElement")) {
            // A bubble's child 0 holds the badges, and child 1 the distance text. Badge 0 is
            // skipped.
            ViewGroup badges = (ViewGroup) ((ViewGroup) view).getChildAt(0);
            StringBuilder bubble = new StringBuilder(((TextView) ((ViewGroup) view).getChildAt(1)).getText());
            for (int i = 1; i < badges.getChildCount(); i++) {
                if (badges.getChildAt(i).getVisibility() == View.VISIBLE) {
                    // One trailing digit is dropped, so numbered badge ids read alike.
                    bubble.append(' ').append(name(badges.getChildAt(i)).replaceAll("\\d$", ""));
                }
            }
            found.add(bubble.toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
