/*
 * Keeps a non-clearable notification with id 100 up while visibility is on, and opens MainActivity
 * when it is tapped. startNotifications starts the service only if the current user has enabled
 * the visibility notification. Each start command re-posts the notification under the same id,
 * replacing it, and destroying the service cancels it. stopNotifications stops the service with an
 * intent built the same way as the start intent.
 */
package io.newfaces.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.activity.MainActivity;
import io.newfaces.util.AppLog;
import io.newfaces.util.ProfileSettings;

public class NotificationService extends Service {

	public static final String logTag = NotificationService.class.getName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		showVisibilityNotification();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		AppLog.log(logTag, "NotificationService: Stopped");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the same id 100 that showVisibilityNotification posts under.
		notificationManager.cancel(100);
	}

	private void showVisibilityNotification() {
		
		try {
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setAction("Notification clicked");
			notificationIntent.putExtra("fromNotification", true);
			// Clear-top with single-top reuses a running MainActivity and clears any activities
			// above it. New-task is needed to start an activity from a service context.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
			// repeated posts keep a single, up-to-date intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// showing the notification
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
			Notification notification = new Notification(R.drawable.ic_stat_visibility_notification_icon, getString(R.string.app_name), System.currentTimeMillis());
			notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.visibility_is_on), pendingIntent);
			// keep the notification from being cleared by the user
			notification.flags |= Notification.FLAG_NO_CLEAR;
			mNotificationManager.notify(100, notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void startNotifications(final Context context) {
		// start notification service only if enabled for the current user
		if (ProfileSettings.isVisibilityNotificationEnabled(ParseUser.getCurrentUser())) { 
			Intent notificationService = new Intent(context, NotificationService.class);
			// The stop intent adds the same category, so start and stop build matching intents.
			notificationService.addCategory(logTag);
			context.startService(notificationService);
		}
	}
	
	public static void stopNotifications(final Context context) {
		Intent notificationService = new Intent(context, NotificationService.class);
		notificationService.addCategory(logTag);
		context.stopService(notificationService);
	}
}
