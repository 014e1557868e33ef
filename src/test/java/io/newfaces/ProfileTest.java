/*
 * Exercises the profile screens against the Parse server. It covers first-time setup in
 * EmptyProfileActivity and the notices its rules show as toasts. It also covers edits in the
 * ProfileFragment opened from MainActivity's drawer, the thirty-day lock on name and gender, the
 * gallery picture upload and sign-out. Input goes through real views and dialogs, and the main
 * looper is idled where a dialog has to appear first. Results are read back from the server with
 * rest, from the queue of started activities, and from the latest toast or dialog.
 */
package io.newfaces;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import io.newfaces.activity.EmptyProfileActivity;
import io.newfaces.activity.MainActivity;
import io.newfaces.activity.StartActivity;
import io.newfaces.radar.ProfileFragment;
import io.newfaces.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /** A user whose profile is not set; a known age stands for a birthday from Facebook. */
    private static EmptyProfileActivity firstProfile(int age) throws Exception {
        ParseUser user = signUp("Lea");
        // An age of 0 leaves the birth date unset, so the date picker has to supply it.
        if (age > 0) {
            // Years are counted as 366 days, so 30 gives 10980 days, about 22 days past the 30th
            // birthday, and 17 stays under 18. The long literals keep 10980 * 86400000 =
            // 948,672,000,000 ms from overflowing int.
            user.put("dateOfBirth", new Date(System.currentTimeMillis() - age * 366L * 86400000L));
            user.save();
        }
        return Robolectric.buildActivity(EmptyProfileActivity.class).setup().get();
    }

    /**
     * Tapping the update button submits the form, so every other field must already be filled when
     * this is called.
     */
    private static void fillIn(Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.etProfileName)).setText(name);
        activity.findViewById(R.id.buttonProfileUpdateName).performClick();
    }

    @Test
    public void firstProfileIsSavedThenTheMainScreenOpens() throws Exception {
        EmptyProfileActivity activity = firstProfile(0);
        activity.findViewById(R.id.etBirthday).performClick();
        // Idling runs the work the click posted, so the DatePickerDialog exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 6 is July, which is why the saved date is expected to
        // read 1990-07-14.
        picker.updateDate(1990, 6, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cbFemale).performClick();
        ((EditText) activity.findViewById(R.id.etStatus)).setText("Coffee first");
        fillIn(activity, "Lea Schmidt");
        // Saving goes through the server, so the test polls for the next activity; peek leaves the
        // intent queued for getNextStartedActivity below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = rest("GET", "/users/" + ParseUser.getCurrentUser().getObjectId(), null);
        assertEquals("Lea Schmidt", saved.getString("name"));
        assertEquals("Coffee first", saved.getString("status"));
        assertEquals(1, saved.getInt("gender"));
        // Only the day part is checked, as a substring of the stored date value.
        assertTrue(saved.getString("dateOfBirth").contains("1990-07-14"));
        assertTrue(saved.getBoolean("alreadySetProfile"));
    }

    @Test
    public void profileRulesRefuseWithTheirNotice() throws Exception {
        EmptyProfileActivity activity = firstProfile(30);
        // With no gender chosen, the gender notice wins even though the name is valid, so the
        // rules are checked gender first.
        fillIn(activity, "Lea");
        assertEquals(activity.getString(R.string.profile_gender_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cbMale).performClick();
        fillIn(activity, "Lu");
        // The notice is formatted with the limits 3 and 50, and a two-letter name is under the
        // minimum.
        assertEquals(activity.getString(R.string.profile_name_error, 3, 50), ShadowToast.getTextOfLatestToast());
        fillIn(activity, "Lea_1");
        // This name has an underscore and a digit, and it gets the special-character notice.
        assertEquals(activity.getString(R.string.profile_name_error_special_characters), ShadowToast.getTextOfLatestToast());

        // A user born 17 years back, with a valid gender and name, gets the age notice and no
        // activity is started.
        EmptyProfileActivity young = firstProfile(17);
        young.findViewById(R.id.cbMale).performClick();
        fillIn(young, "Lea");
        assertEquals(young.getString(R.string.profile_to_young), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(young).peekNextStartedActivity() == null);
    }

    /** The profile screen the drawer opens. */
    private static ProfileFragment profileFromDrawer(MainActivity activity) throws Exception {
        // Row 0 of the left drawer opens the profile, and the fragment change is waited for before
        // it is read.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(0);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileFragment);
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void profileChangesAreSavedAndThePasswordMailRequested() throws Exception {
        ParseUser user = signUp("Ida");
        String email = user.getUsername().toLowerCase() + "@example.org";
        user.setEmail(email);
        user.put("gender", 1);
        user.put("dateOfBirth", new Date(0));
        MainActivity activity = startMain(user);
        profileFromDrawer(activity);
        ((EditText) activity.findViewById(R.id.etStatus)).setText("Out for a walk");
        fillIn(activity, "Ida Berg");
        // changedNameAt appearing on the server shows the name update was saved; the status saved
        // with it is read only after that.
        waitUntil(() -> rest("GET", "/users/" + user.getObjectId(), null).has("changedNameAt"));
        assertEquals("Out for a walk", rest("GET", "/users/" + user.getObjectId(), null).getString("status"));

        activity.findViewById(R.id.buttonResetPassword).performClick();
        // The positive button confirms the reset; the test then waits for the latest dialog to
        // show the dialog_password_sent text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.getString(R.string.dialog_password_sent).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Mails are looked for as files in stubs/parse-server/mail whose names end with the
        // lowercase address plus .txt, and exactly one must match.
        File[] mails = new File("stubs/parse-server/mail").listFiles((dir, name) -> name.endsWith(email + ".txt"));
        assertEquals(1, mails.length);
    }

    @Test
    public void nameAndGenderAreLockedForThirtyDaysAfterAChange() throws Exception {
        ParseUser user = signUp("Ola");
        // The name changed just now, and the gender 31 days ago, one day past the 30-day lock, so
        // at first only the name is locked.
        user.put("changedNameAt", new Date());
        user.put("changedGenderAt", new Date(System.currentTimeMillis() - 31 * 86400000L));
        MainActivity activity = startMain(user);
        profileFromDrawer(activity);
        // The expected unlock day is 30 days from now, formatted in US locale by the same
        // DateUtils helpers.
        String unlock = DateUtils.formatDayMonthYear(DateUtils.addDays(new Date(), 30), Locale.US);
        activity.findViewById(R.id.etProfileName).performClick();
        assertEquals(activity.getString(R.string.profile_cant_change_name, unlock), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cbFemale).performClick();
        // The gender box still toggles because its lock has run out.
        assertTrue(((CheckBox) activity.findViewById(R.id.cbFemale)).isChecked());

        // Setting changedGenderAt to now on the local user and reopening the profile locks gender
        // too, so the refused click must leave cbMale checked.
        ParseUser.getCurrentUser().put("changedGenderAt", new Date());
        profileFromDrawer(activity);
        activity.findViewById(R.id.cbFemale).performClick();
        assertEquals(activity.getString(R.string.profile_cant_change_gender, unlock), ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbMale)).isChecked());
    }

    @Test
    public void pictureFromTheGalleryIsUploaded() throws Exception {
        EmptyProfileActivity activity = firstProfile(30);
        activity.findViewById(R.id.ivProfileFragmentPicture).performClick();
        // Row 1 of the picture dialog's list starts the ACTION_PICK intent checked below.
        shadowOf(listIn(ShadowDialog.getLatestDialog())).performItemClick(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 64 by 48 JPEG is written to the cache directory and handed back as the pick's
        // result URI.
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String userId = ParseUser.getCurrentUser().getObjectId();
        // thumbPicture appearing on the server marks the upload done, and the full picture's URL
        // must point at the test server.
        waitUntil(() -> rest("GET", "/users/" + userId, null).has("thumbPicture"));
        assertTrue(rest("GET", "/users/" + userId, null).getJSONObject("picture").getString("url").startsWith(SERVER));
    }

    @Test
    public void signOutFromTheProfileReturnsToTheStart() throws Exception {
        ParseUser user = signUp("Kim");
        // currentStatus starts at 1 so the reset to 0 on sign-out can be seen on the server.
        user.put("currentStatus", 1);
        MainActivity activity = startMain(user);
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(0);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileFragment);

        // The menu item goes straight to the fragment's onOptionsItemSelected, so no toolbar is
        // involved.
        activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).onOptionsItemSelected(new RoboMenuItem(R.id.signout_action));
        waitUntil(() -> ParseUser.getCurrentUser() == null);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, rest("GET", "/users/" + user.getObjectId(), null).getInt("currentStatus"));
        // The installation is found by userId, and the first result must be marked as logged out.
        JSONObject installation = rest("GET", "/classes/_Installation?where=" + URLEncoder.encode(
                "{\"userId\":\"" + user.getObjectId() + "\"}", "UTF-8"), null).getJSONArray("results").getJSONObject(0);
        assertFalse(installation.getBoolean("isLoggedIn"));
    }
}
