/*
 * Tests the ongoing notification NotificationService posts while the user is visible, with
 * ServiceHost running the services that get started. changeVisibility sets the status, waits until
 * the current user's local visibility matches it (1 means visible), then runs the host so any
 * start or stop takes effect. One test enables the setting on the user before going visible and
 * checks notification 100: its text, FLAG_NO_CLEAR and its intent to MainActivity. It then expects
 * the service and the notification to be gone when the user becomes invisible. The other expects
 * no service until the settings switch turns the notification on while visible, and none again
 * after it is turned off.
 */
package io.newfaces;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.newfaces.activity.MainActivity;
import io.newfaces.service.NotificationService;
import io.newfaces.util.ProfileSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NotificationService's ongoing notification, on while the user is visible. */
public class VisibilityNotificationTest extends AppTest {

    final Context app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a new instance for each test, so each test gets its own host and its own empty
     * set of running services.
     */
    final ServiceHost host = new ServiceHost();

    void changeVisibility(int status) throws Exception {
        ProfileSettings.changeVisibility(status, activity);
        waitUntil(() -> ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), app) == (status == 1));
        host.run();
    }

    @Test
    public void ongoingNotificationWhileVisible() throws Exception {
        ParseUser me = signUp("Ida");
        me.put("isVisibilityNotificationEnabled", true);
        me.save();
        changeVisibility(1);
        Notification notification = shadowOf(notifications).getNotification(100);
        assertEquals(app.getString(R.string.visibility_is_on), shadowOf(notification).getContentText());
        // FLAG_NO_CLEAR keeps the notification from being cleared by the user while visibility is
        // on.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        changeVisibility(0);
        // isRunning runs the host first, so the stop the status change requested has already been
        // handled.
        assertFalse(host.isRunning(NotificationService.class));
        assertNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void settingsSwitchWhileVisible() throws Exception {
        ParseUser me = signUp("Ola");
        Switch visibilityNotification = new Switch(activity);
        changeVisibility(1);
        // Being visible alone starts no service when the setting is off.
        assertFalse(host.isRunning(NotificationService.class));
        ProfileSettings.setVisibilityNotificationEnabled(me, activity, true, visibilityNotification);
        // Each poll of isRunning also runs the host, so the start the switch requested is handled
        // inside the wait.
        waitUntil(() -> host.isRunning(NotificationService.class) && shadowOf(notifications).getNotification(100) != null);
        ProfileSettings.setVisibilityNotificationEnabled(me, activity, false, visibilityNotification);
        waitUntil(() -> !host.isRunning(NotificationService.class));
        assertNull(shadowOf(notifications).getNotification(100));
    }
}
