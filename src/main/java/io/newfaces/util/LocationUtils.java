/*
 * Controls two location services, each started once right away and then rerun by a repeating
 * wake-up alarm. It also reads location state: the last saved coordinates from preferences, and,
 * through the current Parse user, whether the stored location is still recent. The distance
 * formatters take kilometres.
 */
package io.newfaces.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.parse.ParseUser;

import io.newfaces.config.AppConfig;
import io.newfaces.service.LocationService;
import io.newfaces.service.NetworkLocationService;

import java.util.Date;

public class LocationUtils {

    private static final String TAG = LocationUtils.class.getSimpleName();

    /**
     * Cancels any earlier alarm first so only one repeats. The alarm fires once onlineTimeoutMs
     * from now and then every onlineTimeoutMs, waking the device, and each firing starts
     * LocationService again.
     */
    public static void startLocationService(Context context) {
        stopLocationService(context);
        AppLog.log(TAG, "started location service");
        context.startService(new Intent(context, LocationService.class));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocationService.class);
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AppConfig.onlineTimeoutMs, AppConfig.onlineTimeoutMs, pintent);
    }

    /**
     * Starts LocationService without touching the alarm; a null context is ignored.
     */
    public static void ensureLocationService(Context context) {
        if(context != null) {
            context.startService(new Intent(context, LocationService.class));
        }
    }

    public static void stopLocationService(Context context) {
        AppLog.log(TAG, "stopped location service");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocationService.class);
        // This cancel matches the alarm set in startLocationService because its PendingIntent has
        // the same service intent and request code 0; the context must not be null.
        alarmManager.cancel(PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Same pattern as startLocationService, for NetworkLocationService, repeating every
     * offlineTimeoutMs.
     */
    public static void startNetworkLocationService(Context context) {
        stopNetworkLocationService(context);
        AppLog.log(TAG, "started network location service");
        context.startService(new Intent(context, NetworkLocationService.class));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NetworkLocationService.class);
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AppConfig.offlineTimeoutMs, AppConfig.offlineTimeoutMs, pintent);
    }

    public static void stopNetworkLocationService(Context context) {
        AppLog.log(TAG, "stopped network location service");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NetworkLocationService.class);
        alarmManager.cancel(PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Returns null for a null context. Otherwise it returns a location with an empty provider
     * name, built from the stored floats, which default to 0,0 when nothing was saved.
     */
    public static Location getSavedLocation(Context context) {
        Location location = null;

        if(context != null) {
            location = new Location("");
            float lat = PreferenceHelper.getFloat("keyPrefLocationLat", 0f, context);
            float lon = PreferenceHelper.getFloat("keyPrefLocationLon", 0f, context);
            location.setLatitude(lat);
            location.setLongitude(lon);
            return location;
        }

        return location;
    }

    /**
     * True only when the current Parse user has a locationTimestamp and that time plus
     * locationRecentMinutes is still after now: with 10 minutes and a 12:00 timestamp, 12:09 is
     * recent and 12:10 is not.
     */
    public static boolean isLocationRecent(Context context) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if(context != null && currentUser != null) {

            Date updatedAt = currentUser.getDate("locationTimestamp");
            if(updatedAt != null) {
                Date now = new Date();

                Date threshold = DateUtils.addMinutes(updatedAt, AppConfig.locationRecentMinutes);
                if(threshold.after(now)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Input is in kilometres. Above 1.0 it prints two decimals, so 2.5 gives "2.50 km"; up to 1.0
     * it prints whole metres, so 0.4567 gives "457 m" and 1.0 gives "1000 m". The decimal
     * separator follows the default locale.
     */
    public static String formatDistance(double distance) {
        String distanceString = "";
        if (distance > 1.0) {
            distanceString = String.format("%.2f", distance) + " km";
        } else {
            distance *= 1000;
            distanceString = String.format("%.0f", distance) + " m";
        }

        return distanceString;
    }

    /**
     * Always prints whole metres with no space, so 1.2 gives "1200m".
     */
    public static String formatDistanceMeters(double distance) {
        return String.format("%.0f", distance * 1000) + "m";
    }

}
