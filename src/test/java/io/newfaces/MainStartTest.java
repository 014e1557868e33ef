/*
 * Checks what MainActivity does on start against the backend that rest reaches. One test syncs the
 * client–server time offset, the config and the answers, and shows the update dialog. Another
 * saves the installation and a won free-pro slot and then shows the radar, and a third sends a
 * user without a profile to EmptyProfileActivity. Each test seeds server rows or preferences,
 * builds the activity with Robolectric, and polls with waitUntil for the asynchronous results. It
 * then reads the effects from preferences, from the server or from the next started activity.
 */
package io.newfaces;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import io.newfaces.activity.EmptyProfileActivity;
import io.newfaces.activity.MainActivity;
import io.newfaces.main.NewFacesApp;
import io.newfaces.radar.SetVisibilityFragment;
import io.newfaces.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainStartTest extends AppTest {

    @Test
    public void startSyncsServerTimeAndConfig() throws Exception {
        // A Play Store version code of 5 with the name 2.0 makes the start offer an update; the
        // finally block sets the code back to 0.
        rest("PUT", "/config", "{\"params\":{\"currentVersionCodePlayStore\":5,\"currentVersionNamePlayStore\":\"2.0\"}}");
        // One Answer row of type 3 gives the answer sync a known text to look for; the finally
        // block deletes it.
        String answer = rest("POST", "/classes/Answer", "{\"type\":3,\"order\":0,\"en\":\"Drink water.\"}").getString("objectId");
        try {
            ParseUser user = signUp("Mia");
            // With alreadySetProfile set, the start stays on the main screen instead of opening
            // EmptyProfileActivity, as the last test shows.
            user.put("alreadySetProfile", true);
            user.save();
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0);
            AtomicInteger offsetWrites = new AtomicInteger();
            // Counts writes to the offset key; the wait below needs exactly two of them and an
            // open dialog.
            SharedPreferences.OnSharedPreferenceChangeListener counter = (p, key) -> {
                if (key.equals("keyPrefTimeDifferenceBetweenClientAndServerMs")) {
                    offsetWrites.incrementAndGet();
                }
            };
            // SharedPreferences holds change listeners weakly, so the local variable keeps this
            // one reachable for the length of the test.
            prefs.registerOnSharedPreferenceChangeListener(counter);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(() -> offsetWrites.get() == 2 && ShadowAlertDialog.getLatestAlertDialog() != null);

            // The default 99999 is beyond the one-minute bound, so a missing offset fails the next
            // assertion.
            long offset = PreferenceHelper.getLong("keyPrefTimeDifferenceBetweenClientAndServerMs", 99999L, RuntimeEnvironment.getApplication());
            assertTrue(Math.abs(offset) < 60000);
            assertEquals(5, PreferenceHelper.getInt("keyPrefCurrentVersionCodePlayStore", 0, RuntimeEnvironment.getApplication()));
            assertTrue(PreferenceHelper.getString("keyPrefAnswersOperator", "", RuntimeEnvironment.getApplication()).contains("Drink water."));
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's message must carry the version name from the config.
            assertTrue(shadowOf(update).getMessage().toString().contains("2.0"));
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The positive button opens the app's Play Store page as a market URI.
            assertEquals("market://details?id=io.newfaces", shadowOf(activity).getNextStartedActivity().getData().toString());
        } finally {
            rest("PUT", "/config", "{\"params\":{\"currentVersionCodePlayStore\":0}}");
            rest("DELETE", "/classes/Answer/" + answer, null);
        }
    }

    @Test
    public void afterLogInTheInstallationAndAWonFreeProAreSavedThenTheRadarShows() throws Exception {
        // A FirstUserLocation row marked as having won free pro; its id goes into preferences so
        // that the app can attach the user to it.
        String firstUserLocation = rest("POST", "/classes/FirstUserLocation", "{\"wonFreePro\":true}").getString("objectId");
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.putBoolean("keyPrefWonFreeProVersion", true, context);
        // Free pro stays valid for one day: 86400000 ms is 24 hours.
        PreferenceHelper.putLong("keyPrefFreeProVersionValidUntil", System.currentTimeMillis() + 86400000L, context);
        PreferenceHelper.putInt("keyPrefFreeProVersionSlot", 4, context);
        PreferenceHelper.putString("keyPrefFirstUserLocationObjectId", firstUserLocation, context);
        ParseUser user = signUp("Ida");
        user.put("alreadySetProfile", true);
        user.save();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Not visible yet, so the radar shows its set-visibility screen.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SetVisibilityFragment
                && user.getObjectId().equals(rest("GET", "/classes/FirstUserLocation/" + firstUserLocation, null).optString("userId")));

        JSONObject saved = rest("GET", "/users/" + user.getObjectId(), null);
        assertTrue(saved.getBoolean("wonFreePro"));
        // The local slot 4 is copied to the user as freeProSlotNumber.
        assertEquals(4, saved.getInt("freeProSlotNumber"));
        assertTrue(NewFacesApp.isProVersion(context));
        assertTrue(PreferenceHelper.getBoolean("keyPrefParseInstallationCouldBeSaved", false, context));
        // Queries installations by userId through a URL-encoded where clause; exactly one must
        // exist.
        JSONObject installations = rest("GET", "/classes/_Installation?where=" + URLEncoder.encode("{\"userId\":\"" + user.getObjectId() + "\"}", "UTF-8"), null);
        assertEquals(1, installations.getJSONArray("results").length());
    }

    @Test
    public void aProfileNotSetYetIsFilledInFirst() throws Exception {
        // No alreadySetProfile here, so the start leaves the main screen at once.
        signUp("Noa");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek leaves the started intent in place for getNextStartedActivity to read below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(EmptyProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
