/*
 * Tests the radar screen in MainActivity against the Parse server, using RadarBase to place users
 * at offsets north of a random point and to start the app. It covers which nearby users become
 * bubbles and which badges they carry, recovery after a failed query, and the automatic refresh
 * timer. It also covers a query that waits for a missing location and the ad banner. Bubbles are
 * read back as "distance badge" strings, so most checks compare lists or sets of such strings.
 */
package io.newfaces;

import android.database.DataSetObserver;
import android.location.Location;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.function.Predicate;

import io.newfaces.activity.MainActivity;
import io.newfaces.config.AppConfig;
import io.newfaces.main.NewFacesApp;
import io.newfaces.radar.RadarFragment;
import io.newfaces.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RadarTest extends RadarBase {

    @Test
    public void visibleUserSeesTheVisibleUsersNearAsBubbles() throws Exception {
        ParseUser mia = me(true);
        // Offsets of 0.005, 0.01 and 0.02 degrees north give 556 m, 1.11 km and 2.22 km. Far at
        // 0.05 degrees (5.56 km), Gone with status 0 and Late, whose visibility ended a minute
        // ago, must not appear.
        String ann = place("Ann", 0.005, "");
        String bob = place("Bob", 0.01, "");
        place("Cleo", 0.02, ",\"blockedUsers\":[\"" + mia.getObjectId() + "\"]");
        place("Far", 0.05, "");
        place("Gone", 0.003, ",\"currentStatus\":0");
        place("Late", 0.004, ",\"visibleUntil\":" + date(System.currentTimeMillis() - 60000));
        mia.put("favoritedUsers", Arrays.asList(ann));
        mia.put("blockedUsers", Arrays.asList(bob));
        mia.save();

        MainActivity activity = start(RadarFragment.class);
        waitFor(() -> !bubbles(activity).isEmpty());

        // Each bubble carries its relation badge (favourited, blocked by this user, or blocking
        // this user), and the operator and share tiles appear as well.
        assertEquals(new HashSet<>(Arrays.asList("556 m ivFavorited", "1.11 km ivBlockedElement",
                "2.22 km ivBlockedYouElement", "Lois ivOperatorBubble", "Share ivShareBubble")), new HashSet<>(bubbles(activity)));
        // Drawing a row changes no data; a change would lay the list out again, without end.
        ListView list = activity.findViewById(android.R.id.list);
        // A one-element array lets the anonymous observer set the flag.
        boolean[] changed = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // Row 0 is drawn directly through getView, outside any layout pass.
        list.getAdapter().getView(0, null, list);
        assertFalse(changed[0]);
    }

    @Test
    public void afterAFailedQueryTheReloadButtonAndToolbarRunItAgain() throws Exception {
        ParseUser mia = me(true);
        MainActivity activity = start(RadarFragment.class);
        waitFor(() -> !bubbles(activity).isEmpty());
        // After the session ends, a tap on layoutRadar must bring up the timeout panel with the
        // bubbles cleared.
        endSession(mia);
        activity.findViewById(R.id.layoutRadar).performClick();
        waitFor(() -> activity.findViewById(R.id.layoutRequestTimeout).getVisibility() == View.VISIBLE);
        assertTrue(bubbles(activity).isEmpty());

        // Logging in again gives a fresh session; each of the reload button and the toolbar
        // refresh action must then run the query again.
        ParseUser.logIn(mia.getUsername(), "secret");
        place("Ann", 0.005, "");
        activity.findViewById(R.id.ivReloadRadar).performClick();
        waitFor(() -> bubbles(activity).contains("556 m"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutRequestTimeout).getVisibility());

        place("Bob", 0.01, "");
        activity.findViewById(R.id.refresh_action).performClick();
        waitFor(() -> bubbles(activity).contains("1.11 km"));
    }

    @Test
    public void withNobodyNearOnlyTheTilesShowAndAutoRefreshWaitsForAnOldRefresh() throws Exception {
        // refreshIntervalMs is a shared static, so it is lowered to 500 ms here and restored in
        // finally even when an assertion fails.
        int interval = AppConfig.refreshIntervalMs;
        AppConfig.refreshIntervalMs = 500;
        try {
            me(true);
            MainActivity activity = start(RadarFragment.class);
            waitFor(() -> !bubbles(activity).isEmpty());
            assertEquals(Arrays.asList("Lois ivOperatorBubble", "Share ivShareBubble"), bubbles(activity));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutRequestTimeout).getVisibility());

            place("Ann", 0.005, "");
            // The last refresh is backdated by refreshTimeoutMs from a point 3 s ahead, so the old
            // refresh counts as running until due. Ann may only appear after that point despite
            // the 500 ms timer.
            long due = System.currentTimeMillis() + 3000;
            NewFacesApp.setLastRefreshRadar(activity, new Date(due - AppConfig.refreshTimeoutMs));
            // waitUntil does not move the main looper's clock, so the wait is in real time and the
            // check against due holds.
            waitUntil(() -> bubbles(activity).contains("556 m"));
            assertTrue(System.currentTimeMillis() > due);
        } finally {
            AppConfig.refreshIntervalMs = interval;
        }
    }

    @Test
    public void withoutLocationTheQueryWaitsForItOnTheMainThread() throws Exception {
        ParseUser mia = me(true);
        // With the location removed, the radar must show the no-location toast and no bubbles.
        mia.remove("location");
        mia.save();
        place("Ann", 0.005, "");
        MainActivity activity = start(RadarFragment.class);
        waitFor(() -> "Your location could not be found.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bubbles(activity).isEmpty());

        // The toast is reset and refresh is clicked before the location is saved, so the query
        // must wait for it; no new toast may appear.
        ShadowToast.reset();
        activity.findViewById(R.id.refresh_action).performClick();
        mia.put("location", new ParseGeoPoint(lat, lon));
        mia.save();
        waitFor(() -> bubbles(activity).contains("556 m"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerAsksWithTheKeywordsAndSavedLocationAndProUserSeesNone() throws Exception {
        me(true);
        // The preference values are floats, which is why the checks below allow 0.0001 of
        // tolerance.
        PreferenceHelper.putFloat("keyPrefLocationLat", (float) lat, NewFacesApp.getInstance());
        PreferenceHelper.putFloat("keyPrefLocationLon", (float) lon, NewFacesApp.getInstance());
        View banner = start(RadarFragment.class).findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The Location and the keyword collection are dug out of the banner's fields by
        // reflection.
        Location location = (Location) find(banner, o -> o instanceof Location, 0);
        assertEquals(lat, location.getLatitude(), 0.0001);
        assertEquals(lon, location.getLongitude(), 0.0001);
        Collection<?> keywords = (Collection<?>) find(banner, o -> o instanceof Collection && ((Collection<?>) o).contains("Chat"), 0);
        assertEquals(new HashSet<>(Arrays.asList("Chat", "Single", "Meet", "Contact", "People", "Lonely")), new HashSet<>(keywords));

        // With pro set, a newly started radar hides the banner as GONE.
        NewFacesApp.setProVersion(NewFacesApp.getInstance(), true);
        assertEquals(View.GONE, start(RadarFragment.class).findViewById(R.id.adView).getVisibility());
    }

    /** The first value in the banner's own fields (which keep the ad request it was given) that matches. */
    private static Object find(Object object, Predicate<Object> match, int depth) throws Exception {
        // The object's class and its superclasses are walked, and each instance field is read;
        // static fields are treated as null and skipped.
        for (Class<?> c = object.getClass(); depth < 9 && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(object);
                // A value that does not match is only searched further when its class name starts
                // with com.google.; depth 9 stops the walk there, so cycles cannot run on.
                Object found = value == null || match.test(value) ? value
                        : value.getClass().getName().startsWith("com.google.") ? find(value, match, depth + 1) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        // The method returns null when no field reached matches.
        return null;
    }
}
