/*
 * Drives the main screen's navigation drawer under Robolectric for a freshly signed-up user and
 * checks what each entry does. Some entries swap the fragment in the frame container, and others
 * start an activity. The test reads started intents one at a time from the activity's queue.
 * Because of that, each click is followed by the read of its own intent, and that order has to be
 * kept.
 */
package io.newfaces;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.newfaces.activity.MainActivity;
import io.newfaces.activity.UpgradeToProActivity;
import io.newfaces.radar.AboutFragment;
import io.newfaces.radar.ProfileFragment;
import io.newfaces.radar.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTest {

    @Test
    public void drawerOpensEachEntry() throws Exception {
        MainActivity activity = startMain(signUp("Eva"));
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Builds the drawer's row views so that getChildAt can reach them without a real layout
        // pass.
        shadowOf(drawer).populateItems();

        assertEquals("Eva", ((TextView) drawer.getChildAt(0).findViewById(R.id.tvProfileText)).getText().toString());
        shadowOf(drawer).performItemClick(0);
        // The fragment swap may not be done when the click returns, so the check is polled until
        // the container holds the expected fragment.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileFragment);
        shadowOf(drawer).performItemClick(5);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutFragment);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tvAboutVersion)).getText().toString());
        // Row 1 holds two separate click targets, so they are clicked directly rather than through
        // an item click.
        drawer.getChildAt(1).findViewById(R.id.layoutSettings).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment);
        drawer.getChildAt(1).findViewById(R.id.layoutFavorites).performClick();
        // This user was never made pro, so the favourites target leads to the upgrade screen
        // instead of a fragment.
        assertEquals(UpgradeToProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(drawer).performItemClick(2);
        // Entry 2 opens a dialog, and the third item of that dialog's list is the one that
        // produces the chooser checked below.
        shadowOf(listIn(ShadowDialog.getLatestDialog())).performItemClick(2);
        // getNextStartedActivity removes the intent it returns, so each later read sees only what
        // the next click started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(drawer).performItemClick(3);
        // Feedback also goes through a chooser, so the mailto intent is unwrapped from
        // EXTRA_INTENT.
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertTrue(feedback.getData().toString().startsWith("mailto:"));

        shadowOf(drawer).performItemClick(4);
        assertEquals("market://details?id=io.newfaces", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
