/*
 * Sets up the process-wide services once in onCreate and offers static helpers that read and write
 * app state through PreferenceHelper. onCreate first stores the singleton that getWallpaper needs
 * for its resources, then registers the Parse subclasses before Parse.initialize. It takes the
 * server url from the manifest meta-data and builds the image loader and the analytics tracker
 * that sendEvent and sendScreenView use. fetchConfig starts a chain: ConfigSyncCallback, then
 * AnswersSyncCallback, then a local broadcast. Unread counts and the operator-message flag are
 * kept under keys built by joining a prefix and user ids.
 */
package io.newfaces.main;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.Locale;

import io.newfaces.R;
import io.newfaces.config.AppConfig;
import io.newfaces.model.Answer;
import io.newfaces.model.Conversation;
import io.newfaces.model.Message;
import io.newfaces.util.PreferenceHelper;

/**
 * The application: sets up Parse from the manifest's meta-data, the image loader and the
 * analytics tracker, and keeps the app-wide settings (pro status, chat wallpaper, unread counts,
 * refresh times) in the preferences.
 */
public class NewFacesApp extends Application {

    /**
     * Null until onCreate has run; getInstance and getWallpaper read it.
     */
    private static NewFacesApp instance;
    public boolean appRaterCalled;
    /**
     * Created in onCreate, so sendEvent and sendScreenView need onCreate to have run first.
     */
    private Tracker tracker;

    public static NewFacesApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ParseObject.registerSubclass(Answer.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(Conversation.class);
        // Stays null when the package info cannot be found, and Parse is then initialized with a
        // null server.
        String serverUrl = null;
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            serverUrl = metaData.getString("com.parse.SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Parse.initialize(new Parse.Configuration.Builder(this).server(serverUrl).build());

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
    }

    public void sendEvent(String category, String action, String label, Long value) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action);
        // Label and value are optional; a null leaves that field off the hit.
        if (label != null) {
            event.setLabel(label);
        }
        if (value != null) {
            event.setValue(value);
        }
        tracker.send(event.build());
    }

    public void sendScreenView(String screenName) {
        // The screen name stays set on the tracker, so later hits from this tracker also carry it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void setInstallationCouldBeSaved(boolean saved) {
        PreferenceHelper.putBoolean("keyPrefParseInstallationCouldBeSaved", saved, this);
    }

    /**
     * Syncs the server's config (the store's current version) and the operator's answers, then
     * broadcasts "actionTypeSyncedConfig".
     */
    public static void fetchConfig(Context context) {
        // The application context is passed so the chained callbacks hold no activity while the
        // fetch runs.
        ParseConfig.getInBackground(new ConfigSyncCallback(context.getApplicationContext()));
    }

    public static boolean isProVersion(Context context) {
        return PreferenceHelper.getBoolean("keyPrefProVersion", false, context);
    }

    public static void setProVersion(Context context, boolean pro) {
        PreferenceHelper.putBoolean("keyPrefProVersion", pro, context);
    }

    /**
     * A free user is pro through a won free pro version, not through a subscription.
     */
    public static boolean isFreeUser() {
        ParseUser user = ParseUser.getCurrentUser();
        // With no logged-in user the answer is false.
        return user != null && user.getBoolean("wonFreePro");
    }

    /**
     * The chat wallpaper's one-based number; wallpaper 1 when none was chosen.
     */
    public static int getChatBackgroundNumber(Context context) {
        return PreferenceHelper.getInt("keyPrefChatBackground", 1, context);
    }

    public static void setChatBackgroundNumber(Context context, int number) {
        PreferenceHelper.putInt("keyPrefChatBackground", number, context);
    }

    public static int getWallpaperDrawable(int number) {
        return getWallpaper(number, false);
    }

    /**
     * The first five wallpapers are free, the others need pro.
     */
    public static boolean isProWallpaper(int number) {
        // Example: 5 is free and 6 needs pro; zero and negative numbers also count as free.
        return number > 5;
    }

    public static int getBackgroundResource(Context context, boolean thumbnail) {
        return getWallpaper(getChatBackgroundNumber(context), thumbnail);
    }

    private static int getWallpaper(int number, boolean thumbnail) {
        // %02d pads to two digits: 7 gives "wallpaper_07", or "wallpaper_thumb_07" for a
        // thumbnail, while 12 gives "wallpaper_12". Locale.US keeps the digits ASCII.
        String name = String.format(Locale.US, thumbnail ? "wallpaper_thumb_%02d" : "wallpaper_%02d", number);
        // getIdentifier returns 0 when no drawable has that name, for example a number past the
        // last wallpaper.
        return instance.getResources().getIdentifier(name, "drawable", instance.getPackageName());
    }

    /**
     * Opening a chat marks its messages read.
     */
    public static void setActiveChat(Context context, String userId, String partnerId) {
        // The key joins the prefix, userId and partnerId with no separator, the same key that
        // getUnreadMessages and incrementUnreadMessages use. Example: user "a" and partner "bc"
        // give "keyPrefUnreadMessagesabc".
        PreferenceHelper.putInt("keyPrefUnreadMessages" + userId + partnerId, 0, context);
    }

    public static int getUnreadMessages(Context context, String userId, String partnerId) {
        return PreferenceHelper.getInt("keyPrefUnreadMessages" + userId + partnerId, 0, context);
    }

    public static void incrementUnreadMessages(Context context, String userId, String partnerId, int count) {
        // The count is read, then written back. Example: a stored 2 plus a count of 1 stores 3,
        // and an absent key counts as 0.
        PreferenceHelper.putInt("keyPrefUnreadMessages" + userId + partnerId,
                getUnreadMessages(context, userId, partnerId) + count, context);
    }

    public static double getRadiusInKilometers(Context context) {
        return AppConfig.maxDistanceKm;
    }

    public static double percentOf(double value, int percent) {
        // Example: percentOf(80, 25) is 80 * 25 / 100 = 20.0. Because value is a double the
        // division is not integer division, so percentOf(3, 50) gives 1.5.
        return value * percent / 100;
    }

    public static boolean hasGotOperatorMessage(Context context, String userId) {
        // A flag per user, false until setGotOperatorMessage stores true.
        return PreferenceHelper.getBoolean("keyPrefGotOperatorMessage" + userId, false, context);
    }

    public static void setGotOperatorMessage(Context context, String userId) {
        PreferenceHelper.putBoolean("keyPrefGotOperatorMessage" + userId, true, context);
    }

    public static Date getLastRefreshRadar(Context context) {
        return getDate("keyPrefLastRefreshRadar", context);
    }

    public static void setLastRefreshRadar(Context context, Date date) {
        // Stored as epoch milliseconds; the date must not be null.
        PreferenceHelper.putLong("keyPrefLastRefreshRadar", date.getTime(), context);
    }

    public static Date getLastRefreshFavoriteFaces(Context context) {
        return getDate("keyPrefLastRefreshFavoriteFaces", context);
    }

    public static void setLastRefreshFavoriteFaces(Context context, Date date) {
        PreferenceHelper.putLong("keyPrefLastRefreshFavoriteFaces", date.getTime(), context);
    }

    private static Date getDate(String key, Context context) {
        long time = PreferenceHelper.getLong(key, 0L, context);
        // 0 is the default for a key never stored, so the getters return null until the first set.
        return time == 0L ? null : new Date(time);
    }

    /**
     * The choices for a new picture: take a photo or pick one from the gallery. The profile
     * passes false as its flag, which changes nothing.
     */
    public static String[] getUserPictureArray(boolean withCancel, Context context) {
        return context.getResources().getStringArray(R.array.user_picture_choices);
    }
}
