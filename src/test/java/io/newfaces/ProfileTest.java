package io.newfaces;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import io.newfaces.activity.EmptyProfileActivity;
import io.newfaces.activity.MainActivity;
import io.newfaces.activity.StartActivity;
import io.newfaces.radar.ProfileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /** A user whose birthday is known (as from a Facebook profile) but whose profile is not set. */
    private static EmptyProfileActivity firstProfile(int age) throws Exception {
        ParseUser user = signUp("Lea");
        user.put("dateOfBirth", new Date(System.currentTimeMillis() - age * 366L * 86400000L));
        user.save();
        return Robolectric.buildActivity(EmptyProfileActivity.class).setup().get();
    }

    private static void fillIn(Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.etProfileName)).setText(name);
        activity.findViewById(R.id.buttonProfileUpdateName).performClick();
    }

    @Test
    public void firstProfileIsSavedThenTheMainScreenOpens() throws Exception {
        EmptyProfileActivity activity = firstProfile(30);
        activity.findViewById(R.id.cbFemale).performClick();
        fillIn(activity, "Lea Schmidt");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = rest("GET", "/users/" + ParseUser.getCurrentUser().getObjectId(), null);
        assertEquals("Lea Schmidt", saved.getString("name"));
        assertEquals(1, saved.getInt("gender"));
        assertTrue(saved.getBoolean("alreadySetProfile"));
    }

    @Test
    public void profileRulesRefuseWithTheirNotice() throws Exception {
        EmptyProfileActivity activity = firstProfile(30);
        fillIn(activity, "Lea");
        assertEquals(activity.getString(R.string.profile_gender_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cbMale).performClick();
        fillIn(activity, "Lu");
        assertEquals(activity.getString(R.string.profile_name_error, 3, 50), ShadowToast.getTextOfLatestToast());
        fillIn(activity, "Lea_1");
        assertEquals(activity.getString(R.string.profile_name_error_special_characters), ShadowToast.getTextOfLatestToast());

        EmptyProfileActivity young = firstProfile(17);
        young.findViewById(R.id.cbMale).performClick();
        fillIn(young, "Lea");
        assertEquals(young.getString(R.string.profile_to_young), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(young).peekNextStartedActivity() == null);
    }

    @Test
    public void pictureFromTheGalleryIsUploaded() throws Exception {
        EmptyProfileActivity activity = firstProfile(30);
        activity.findViewById(R.id.ivProfileFragmentPicture).performClick();
        shadowOf(listIn(ShadowDialog.getLatestDialog())).performItemClick(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String userId = ParseUser.getCurrentUser().getObjectId();
        waitUntil(() -> rest("GET", "/users/" + userId, null).has("thumbPicture"));
        assertTrue(rest("GET", "/users/" + userId, null).getJSONObject("picture").getString("url").startsWith(SERVER));
    }

    @Test
    public void signOutFromTheProfileReturnsToTheStart() throws Exception {
        ParseUser user = signUp("Kim");
        user.put("currentStatus", 1);
        MainActivity activity = startMain(user);
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(0);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileFragment);

        activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).onOptionsItemSelected(new RoboMenuItem(R.id.signout_action));
        waitUntil(() -> ParseUser.getCurrentUser() == null);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, rest("GET", "/users/" + user.getObjectId(), null).getInt("currentStatus"));
    }
}
