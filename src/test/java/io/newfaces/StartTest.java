/*
 * Tests the intro screen's button and its free-pro lottery. start builds StartActivity and turns
 * GPS on, and playLottery swipes to page 3, presses the button and feeds one GPS fix. wonSlots
 * counts the won entries on the server through REST, and each test writes freeProSlots into the
 * config before playing. One test expects a Berlin fix with slots left to open the won screen with
 * the slot number and the slots left. The other covers no slots, a fix outside Berlin with its
 * retry dialog, and a fix that never comes, whose dialog's neutral button leads on to the dispatch
 * screen.
 */
package io.newfaces;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import io.newfaces.activity.NotWonFreeProActivity;
import io.newfaces.activity.StartActivity;
import io.newfaces.activity.WonFreeProActivity;
import io.newfaces.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // GPS is enabled on the screen's own LocationManager after setup, before any lottery is
        // played.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return activity;
    }

    private static Button button(StartActivity activity) {
        return (Button) activity.findViewById(R.id.startSignupButton);
    }

    /** Swipes to the lottery page and asks for a GPS fix there. */
    private static void playLottery(StartActivity activity, double latitude, double longitude) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        // On page 3 this button is the free-pro button, as the first test's expected text shows.
        button(activity).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The fix carries the current wall-clock and elapsed-realtime stamps, so it reads as a fix
        // taken now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static int wonSlots() throws Exception {
        // The URL-encoded where clause filters on wonFreePro; count=1 with limit=0 makes the
        // response carry only the number of matching rows.
        return rest("GET", "/classes/FirstUserLocation?where=%7B%22wonFreePro%22%3Atrue%7D&count=1&limit=0", null).getInt("count");
    }

    @Test
    public void buttonTextFollowsTheIntroPage() throws Exception {
        StartActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);

        // Page 3 shows the free-pro label and page 1 the sign-up label; the text updates
        // asynchronously, hence the waits.
        pager.setCurrentItem(3);
        waitUntil(() -> button(activity).getText().toString().equals(activity.getString(R.string.start_button_free_pro)));
        pager.setCurrentItem(1);
        waitUntil(() -> button(activity).getText().toString().equals(activity.getString(R.string.start_button_signup)));
    }

    @Test
    public void gpsFixInBerlinWithASlotLeftWinsFreePro() throws Exception {
        int won = wonSlots();
        // Three more slots than already won: for example, with won = 5 the limit is 8, this win
        // takes slot 6, and 8 − 6 = 2 slots are left, as asserted below.
        rest("PUT", "/config", "{\"params\":{\"freeProSlots\":" + (won + 3) + "}}");
        StartActivity activity = start();

        // Coordinates this test counts as inside Berlin.
        playLottery(activity, 52.51, 13.39);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WonFreeProActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(won + 1, next.getIntExtra("freeProSlotNumber", 0));
        assertEquals(2, next.getIntExtra("freeProSlotsLeft", 0));
    }

    @Test
    public void lotteryWithoutASlotOutsideBerlinOrWithoutAFix() throws Exception {
        // With zero slots, a fix that is otherwise valid lands on the not-won screen.
        rest("PUT", "/config", "{\"params\":{\"freeProSlots\":0}}");
        StartActivity activity = start();

        // No slot left: the not-won screen.
        playLottery(activity, 52.45, 13.30);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NotWonFreeProActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Outside Berlin: the retry dialog, whose retry asks the server again.
        PreferenceHelper.putBoolean("keyPrefAlreadyCheckedFreeProVersion", false, activity);
        StartActivity outside = start();
        playLottery(outside, 48.14, 11.58);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(outside.getString(R.string.dialog_message_outside_berlin), shadowOf(retry).getMessage().toString());
        // Reset before the retry click, so the wait below can only see a dialog raised by the
        // retry.
        ShadowAlertDialog.reset();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // No fix in time: skip goes on to the sign-in.
        StartActivity noFix = start();
        ((ViewPager) noFix.findViewById(R.id.viewPager)).setCurrentItem(3);
        button(noFix).performClick();
        ShadowAlertDialog.reset();
        // No fix is simulated; advancing the main looper's clock by 31 seconds lets the screen's
        // wait for a fix run out and show the no-signal dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog noSignal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(noFix.getString(R.string.dialog_message_no_gps_signal), shadowOf(noSignal).getMessage().toString());
        noSignal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("io.newfaces.activity.DispatchActivity",
                shadowOf(noFix).getNextStartedActivity().getComponent().getClassName());
    }
}
