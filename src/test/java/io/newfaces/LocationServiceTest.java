/*
 * Drives LocationService and NetworkLocationService through a ServiceHost's alarms and checks
 * which location reaches the server. Each test chooses the enabled providers, signs up a user, and
 * turns on visibility or new-faces notifications so that the matching alarm exists, then runs the
 * host. It then injects readings a known distance north of a random base point and reads the
 * stored point back over REST. METRE turns metres into degrees of latitude and serverMetres turns
 * them back, so the assertions compare whole metres. Tests rewrite locationTimestamp and
 * visibleUntil on the server to reach the staleness and expiry cases.
 */
package io.newfaces;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Switch;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import io.newfaces.config.AppConfig;
import io.newfaces.service.LocationService;
import io.newfaces.service.NetworkLocationService;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location services as LocationUtils's alarms run them, fed fixes by the location manager. */
public class LocationServiceTest extends AppTest {

    static final String GPS = LocationManager.GPS_PROVIDER, NETWORK = LocationManager.NETWORK_PROVIDER;
    /**
     * Degrees of latitude per metre: a sphere of radius 6371 km gives about 111195 m per degree.
     * Readings only move north, so the longitude scale, which varies with latitude, never matters;
     * 30 m is about 0.00027 degrees.
     */
    static final double METRE = 1 / 111195.0;

    final Context app = RuntimeEnvironment.getApplication();
    final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    final ServiceHost host = new ServiceHost();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each test instance gets a fresh base point with latitude between 20 and 60 and longitude
     * between -120 and -60.
     */
    final double lat = 20 + 40 * new Random().nextDouble(), lon = -120 + 60 * new Random().nextDouble();

    /**
     * Sets both providers' flags on each call, so every call fully defines the provider state.
     */
    void providers(boolean gps, boolean network) {
        shadowOf(locations).setProviderEnabled(GPS, gps);
        shadowOf(locations).setProviderEnabled(NETWORK, network);
    }

    /** A fix this many metres north of (lat, lon). */
    void fix(String provider, double metres, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat + metres * METRE);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        // The shadow manager hands the location to the registered listeners; idling then runs any
        // callbacks they posted before fix returns.
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void goVisible() throws Exception {
        ProfileSettings.changeVisibility(1, activity);
        // Waits for the current user to count as visible before running the host, so the host acts
        // on the state the change leaves.
        waitUntil(() -> ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), app));
        host.run();
    }

    void newFacesNotifications(ParseUser user, boolean on) throws Exception {
        ProfileSettings.setNewFacesNotifications(user, activity, on, new Switch(activity), on ? 3 : 0, 0, new SeekBar(activity), false);
        // Waits until the alarm's presence matches the requested state, so turning notifications
        // off also waits for the alarm to be removed.
        waitUntil(() -> (host.alarm(NetworkLocationService.class) != null) == on);
        host.run();
    }

    /** The metres north of (lat, lon) of the location the server holds. */
    double serverMetres(ParseUser user) throws Exception {
        JSONObject location = rest("GET", "/users/" + user.getObjectId(), null).getJSONObject("location");
        // Every reading keeps the base longitude, so the stored longitude must match within 0.0001
        // degrees.
        assertEquals(lon, location.getDouble("longitude"), 0.0001);
        // For example, a stored latitude of lat + 1000 * METRE gives 1000.
        return Math.round((location.getDouble("latitude") - lat) / METRE);
    }

    void locationAge(ParseUser user, long ms) throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The pattern writes a literal Z, so the formatter is pinned to UTC to make that suffix
        // true.
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        rest("PUT", "/users/" + user.getObjectId(), "{\"locationTimestamp\":{\"__type\":\"Date\",\"iso\":\""
                + iso.format(new Date(System.currentTimeMillis() - ms)) + "\"}}");
        // Refetches the user so that the local copy sees the backdated timestamp.
        user.fetch();
    }

    @Test
    public void visibleUserIsLocatedUntilVisibilityEnds() throws Exception {
        providers(true, false);
        ParseUser me = signUp("Lea");
        goVisible();
        // The visibility alarm repeats at the online timeout.
        assertEquals(AppConfig.onlineTimeoutMs, host.alarm(LocationService.class).getIntervalMs());
        fix(GPS, 0, 20);
        // The service stops itself once it has accepted and uploaded a reading.
        waitUntil(() -> !host.isRunning(LocationService.class));
        assertEquals(0, serverMetres(me), 0);
        // The stored timestamp must be within the last minute.
        assertTrue(me.getDate("locationTimestamp").getTime() > System.currentTimeMillis() - 60000);

        // Visibility runs out on the server: the next alarm stops the service and its alarm.
        rest("PUT", "/users/" + me.getObjectId(), "{\"visibleUntil\":{\"__type\":\"Date\",\"iso\":\"2000-01-01T00:00:00Z\"}}");
        // Without this fetch, the local user would still hold the old visibleUntil.
        me.fetch();
        host.fire(LocationService.class);
        assertFalse(host.isRunning(LocationService.class));
        assertNull(host.alarm(LocationService.class));
        // Stopping also unregisters the GPS listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners(GPS).isEmpty());
    }

    @Test
    public void networkLocationWhileNewFacesNotificationsAreOn() throws Exception {
        providers(false, true);
        ParseUser me = signUp("Noa");
        newFacesNotifications(me, true);
        // The notifications alarm repeats at the offline timeout, unlike the visibility alarm.
        assertEquals(AppConfig.offlineTimeoutMs, host.alarm(NetworkLocationService.class).getIntervalMs());
        fix(NETWORK, 0, 300);
        waitUntil(() -> !host.isRunning(NetworkLocationService.class));
        assertEquals(0, serverMetres(me), 0);
        // Turning notifications off waits until the network alarm is removed.
        newFacesNotifications(me, false);
    }

    @Test
    public void moveThresholdAndStaleness() throws Exception {
        providers(true, false);
        ParseUser me = signUp("Mo");
        goVisible();
        fix(GPS, 0, 20);
        waitUntil(() -> !host.isRunning(LocationService.class));
        // 30 m from a location stored just now: nothing to upload.
        host.fire(LocationService.class);
        fix(GPS, 30, 20);
        // The local user's point is still the base, so the 30 m move was not stored.
        assertEquals(lat, me.getParseGeoPoint("location").getLatitude(), 0.00001);
        // The service keeps running and waits for a reading worth uploading.
        assertTrue(host.isRunning(LocationService.class));
        // The same fix once the stored one is older than the session timeout: uploaded.
        locationAge(me, AppConfig.locationMaxAgeMs + 60000);
        host.fire(LocationService.class);
        fix(GPS, 30, 20);
        waitUntil(() -> !host.isRunning(LocationService.class));
        // Allows one metre of rounding error.
        assertEquals(30, serverMetres(me), 1);
        assertTrue(me.getDate("locationTimestamp").getTime() > System.currentTimeMillis() - 60000);
        // 80 m on from a fresh one: uploaded.
        host.fire(LocationService.class);
        // 110 m is 80 m beyond the 30 m stored just before.
        fix(GPS, 110, 20);
        waitUntil(() -> !host.isRunning(LocationService.class));
        assertEquals(110, serverMetres(me), 1);

        // The network service wants no fix within the refresh interval, one after it.
        providers(true, true);
        host.fire(NetworkLocationService.class);
        // Within the refresh interval the network service stops at once.
        assertFalse(host.isRunning(NetworkLocationService.class));
        // refreshIntervalSeconds is in seconds, so it is scaled to milliseconds and a minute of
        // margin is added.
        locationAge(me, AppConfig.refreshIntervalSeconds * 1000 + 60000);
        host.fire(NetworkLocationService.class);
        // Exactly one network listener means the service asked for a reading.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(NETWORK).size());
    }

    @Test
    public void accuracyLimits() throws Exception {
        providers(true, true);
        ParseUser me = signUp("Ada");
        newFacesNotifications(me, true);
        // The network service takes a fix under 500 m at once, a worse one after a second.
        fix(NETWORK, 0, 800);
        // The first 800 m reading, taken as soon as the service runs, leaves the user without a
        // location.
        assertNull(me.getParseGeoPoint("location"));
        // Sleeping past one second makes the next 800 m reading acceptable.
        Thread.sleep(1100);
        fix(NETWORK, 0, 800);
        waitUntil(() -> !host.isRunning(NetworkLocationService.class));
        assertEquals(0, serverMetres(me), 0);
        // The GPS service keeps a fix under 2000 m and uploads one under 200 m.
        goVisible();
        fix(GPS, 1000, 2500);
        // The 2500 m reading is dropped, and the preference still holds the base point from the
        // network reading.
        assertEquals(lat, PreferenceHelper.getFloat("keyPrefLocationLat", 0f, app), 0.00001);
        fix(GPS, 1000, 500);
        // A 500 m reading is kept locally; the preference holds a float, and 0.00001 degrees is
        // about 1.1 m.
        assertEquals(lat + 1000 * METRE, PreferenceHelper.getFloat("keyPrefLocationLat", 0f, app), 0.00001);
        // It is not uploaded, so the user's point stays at the base.
        assertEquals(lat, me.getParseGeoPoint("location").getLatitude(), 0.00001);
        fix(GPS, 1000, 150);
        waitUntil(() -> !host.isRunning(LocationService.class));
        // Only the 150 m reading, under 200 m, reaches the server.
        assertEquals(1000, serverMetres(me), 1);
    }

    @Test
    public void uploadRetriedWhileOffline() throws Exception {
        providers(true, false);
        ParseUser me = signUp("Uma");
        goVisible();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fix(GPS, 0, 20);
        Thread.sleep(2500);
        // After 2.5 s offline the server still has no location field, and opt returns null for a
        // missing key.
        assertNull(rest("GET", "/users/" + me.getObjectId(), null).opt("location"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the original network lets the upload go through without a new reading, after
        // which the service stops.
        waitUntil(() -> !host.isRunning(LocationService.class));
        assertEquals(0, serverMetres(me), 0);
    }
}
