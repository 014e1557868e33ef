/*
 * Robolectric tests that drive MainActivity through the user's visibility switches and then read
 * the user back from the server. The paths covered are the visibility checkbox with its first-time
 * dialog, the settings switch, and the profile menu's visibility action. Each test prepares the
 * current user with me(), opens the activity on a chosen fragment with start(), and then clicks
 * widgets. It polls with waitFor() until the expected fragment or status shows, and status() turns
 * the server copy into one string for the assertions.
 */
package io.newfaces;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Instant;
import java.util.Date;

import io.newfaces.activity.MainActivity;
import io.newfaces.main.NewFacesApp;
import io.newfaces.radar.ProfileFragment;
import io.newfaces.radar.RadarFragment;
import io.newfaces.radar.SetVisibilityFragment;
import io.newfaces.radar.SettingsFragment;
import io.newfaces.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisibilityTest extends RadarBase {

    /** The user's status on the server, and whether visibleUntil is about an hour (60 minutes) from now. */
    static String status(String id) throws Exception {
        JSONObject user = serverUser(id);
        // visibleUntil comes back as a Parse date object, so its "iso" text is parsed to epoch
        // milliseconds.
        long until = Instant.parse(user.getJSONObject("visibleUntil").getString("iso")).toEpochMilli();
        // Allows up to 60,000 ms either way around an hour from now. For status 1 with until
        // 3,590,000 ms ahead, the difference is |−10,000|, giving "1 for an hour". With until one
        // second ago it is about 3,601,000, giving just "1".
        return user.getInt("currentStatus") + (Math.abs(until - System.currentTimeMillis() - 3600000) < 60000 ? " for an hour" : "");
    }

    @Test
    public void invisibleUserConfirmsOnceAndBecomesVisible() throws Exception {
        String mia = me(false).getObjectId();
        MainActivity activity = start(SetVisibilityFragment.class);
        // Clicking the checkbox brings up the first-time confirmation that the next line answers.
        activity.findViewById(R.id.cbSetVisibility).performClick();
        dialog(activity.getString(R.string.dialog_visibility_first_time)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming leaves SetVisibilityFragment for the radar once the status is saved.
        waitFor(() -> shown(activity) instanceof RadarFragment);
        assertEquals("1 for an hour", status(mia));
    }

    @Test
    public void settingsSwitchTurnsVisibilityOffAndProfileMenuOn() throws Exception {
        ParseUser mia = me(true);
        PreferenceHelper.putBoolean(mia.getObjectId(), true, NewFacesApp.getInstance());
        MainActivity activity = start(RadarFragment.class);
        activity.findViewById(R.id.layoutSettings).performClick();
        waitFor(() -> shown(activity) instanceof SettingsFragment && activity.findViewById(R.id.settingsSwitchVisibility) != null);
        activity.findViewById(R.id.settingsSwitchVisibility).performClick();
        // The wait watches the local current user, then the next line checks that the server copy
        // also holds 0.
        waitFor(() -> ParseUser.getCurrentUser().getInt("currentStatus") == 0);
        assertEquals(0, serverUser(mia.getObjectId()).getInt("currentStatus"));
        activity.findViewById(R.id.layoutRadar).performClick();
        // While invisible, the radar tab shows SetVisibilityFragment instead of the radar.
        waitFor(() -> shown(activity) instanceof SetVisibilityFragment);

        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The drawer's first item leads to the profile, as the following wait expects.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        waitFor(() -> shown(activity) instanceof ProfileFragment && activity.findViewById(R.id.visibility_action) != null);
        activity.findViewById(R.id.visibility_action).performClick();
        waitFor(() -> ParseUser.getCurrentUser().getInt("currentStatus") == 1);
        assertEquals("1 for an hour", status(mia.getObjectId()));
    }

    @Test
    public void expiredCountsAsInvisibleAndDecliningOrNoConnectionChangesNothing() throws Exception {
        ParseUser mia = me(true);
        // Saved one second in the past, so the user starts out expired.
        mia.put("visibleUntil", new Date(System.currentTimeMillis() - 1000));
        mia.save();
        MainActivity activity = start(SetVisibilityFragment.class);
        CheckBox visible = activity.findViewById(R.id.cbSetVisibility);
        visible.performClick();
        dialog(activity.getString(R.string.dialog_visibility_first_time)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's pending tasks so the decline has taken effect before the checkbox
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(visible.isChecked());
        assertTrue(shown(activity) instanceof SetVisibilityFragment);

        // With no active network the app should treat the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        visible.performClick();
        // The first-time dialog appears again after the earlier decline.
        dialog(activity.getString(R.string.dialog_visibility_first_time)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity.getString(R.string.dialog_message_no_connection));
        assertTrue(shown(activity) instanceof SetVisibilityFragment);
        // No new hour was written: status stays 1 with the expired time, so there is no " for an
        // hour".
        assertEquals("1", status(mia.getObjectId()));
    }

    @Test
    public void proUserSetsVisibilityWithoutAnAd() throws Exception {
        NewFacesApp.setProVersion(NewFacesApp.getInstance(), true);
        me(false);
        MainActivity activity = start(SetVisibilityFragment.class);
        // With the pro flag set before start, the checkbox is showing and no ad view is in the
        // layout.
        assertTrue(activity.findViewById(R.id.cbSetVisibility).isShown());
        assertNull(activity.findViewById(R.id.adView));
    }
}
