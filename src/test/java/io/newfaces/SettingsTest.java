/*
 * Drives the radar's settings screen end to end and checks the stored user through serverUser.
 * Each test opens the screen with openSettings, which waits until the fragment's switches exist.
 * tap clicks a switch, then saved waits for the save's progress dialog to close before the switch
 * is read, so the test sees the final state, including a switch put back after a failed save. The
 * tests check that switches and the meetup seek bar write their fields, that a failed save or
 * missing network reverts the switch and shows the no-connection dialog, and that entries open
 * screens, with favourites gated on pro and sign-out ending the session.
 */
package io.newfaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.newfaces.activity.ChooseChatBackgroundActivity;
import io.newfaces.activity.MainActivity;
import io.newfaces.activity.StartActivity;
import io.newfaces.activity.UpgradeToProActivity;
import io.newfaces.main.NewFacesApp;
import io.newfaces.radar.RadarFragment;
import io.newfaces.radar.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends RadarBase {

    static MainActivity openSettings() throws Exception {
        MainActivity activity = start(RadarFragment.class);
        activity.findViewById(R.id.layoutSettings).performClick();
        // The fragment can be shown before its view is inflated, so the wait also checks for a
        // switch inside that view.
        waitFor(() -> shown(activity) instanceof SettingsFragment && activity.findViewById(R.id.settingsSwitchVisibility) != null);
        return activity;
    }

    /** Taps the switch and waits until its save is over. */
    static boolean tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        saved();
        // Read only after the save has ended, so a switch reverted by a failed save reads false.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    static void saved() throws Exception {
        // A save counts as finished once no shown ProgressDialog is still showing; before any
        // dialog appears this already holds.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void eachSwitchSavesItsFieldOnTheUser() throws Exception {
        // Pro is switched on first because, without it, the favourite-notifications switch opens
        // the upgrade screen and stays off, as the last test shows.
        NewFacesApp.setProVersion(NewFacesApp.getInstance(), true);
        String mia = me(true).getObjectId();
        MainActivity activity = openSettings();
        for (int id : new int[]{R.id.settingsSwitchVisibilityNotification, R.id.settingsSwitchNotifications,
                R.id.settingsSwitchHideBlockedContacts, R.id.settingsSwitchFavoriteNotifications, R.id.settingsSwitchNewFacesNotifications}) {
            assertTrue(tap(activity, id));
        }
        SeekBar meetup = activity.findViewById(R.id.seek_bar_meetup_notifications);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(meetup).getOnSeekBarChangeListener();
        // The progress is set between the start and stop tracking calls, as a real drag would
        // report it, so the listener sees 3 when tracking stops.
        drag.onStartTrackingTouch(meetup);
        meetup.setProgress(3);
        drag.onStopTrackingTouch(meetup);
        saved();

        JSONObject user = serverUser(mia);
        for (String field : new String[]{"isVisibilityNotificationEnabled", "deviceNotificationsEnabled", "hideBlockedUsers",
                "favoritePushNotificationsEnabled", "newFacesPushNotificationsEnabled"}) {
            assertTrue(field, user.getBoolean(field));
        }
        assertEquals(3, user.getInt("numberNewFacesNotifications"));
    }

    @Test
    public void aFailedSaveOrNoConnectionPutsTheSwitchBack() throws Exception {
        ParseUser mia = me(true);
        MainActivity activity = openSettings();
        endSession(mia);
        // With the session ended, the save fails, so the switch ends unchecked and the
        // no-connection dialog is shown.
        assertFalse(tap(activity, R.id.settingsSwitchHideBlockedContacts));
        dialog(activity.getString(R.string.dialog_message_no_connection));

        // Cleared so the next dialog check can only match a dialog raised by the second tap.
        ShadowAlertDialog.reset();
        // A null active network makes the device report no connection, so this tap fails before
        // anything is saved.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(tap(activity, R.id.settingsSwitchNotifications));
        dialog(activity.getString(R.string.dialog_message_no_connection));
        // The field is absent because neither failed tap wrote anything.
        assertFalse(serverUser(mia.getObjectId()).has("hideBlockedUsers"));
    }

    @Test
    public void entriesOpenTheirScreensAndFavouritesNeedPro() throws Exception {
        String mia = me(true).getObjectId();
        MainActivity activity = openSettings();
        activity.findViewById(R.id.layoutFavorites).performClick();
        assertEquals(UpgradeToProActivity.class, started(activity));
        // Without pro, the switch opens the upgrade screen and reads unchecked after the save
        // wait.
        assertFalse(tap(activity, R.id.settingsSwitchFavoriteNotifications));
        assertEquals(UpgradeToProActivity.class, started(activity));
        activity.findViewById(R.id.layoutChatBackground).performClick();
        assertEquals(ChooseChatBackgroundActivity.class, started(activity));
        activity.findViewById(R.id.settingsButtonUpgradeToPro).performClick();
        assertEquals(UpgradeToProActivity.class, started(activity));

        // Signing out finishes the activity, opens the start screen, clears the current user and
        // leaves currentStatus at 0 on the server.
        shadowOf(activity).clickMenuItem(R.id.signout_action);
        waitFor(activity::isFinishing);
        assertEquals(StartActivity.class, started(activity));
        assertNull(ParseUser.getCurrentUser());
        assertEquals(0, serverUser(mia).getInt("currentStatus"));
    }
}
