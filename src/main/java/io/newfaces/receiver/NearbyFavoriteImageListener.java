/*
 * When loading of a favorite's image ends, this posts the favorite-nearby notification and then
 * releases the wake lock passed in by the receiver. Success attaches the loaded bitmap. Failure
 * and cancellation post the same title and text with no image. Each of the three end callbacks
 * releases the lock once, so the lock stays held from the load request until the notification is
 * shown.
 */
package io.newfaces.receiver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.view.View;

import io.newfaces.R;

class NearbyFavoriteImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	
	final PushMessageReceiver receiver;
	final Context context;
	final Intent intent;
	final int notificationId;
	final String favoriteName;
	final String distance;
	final PowerManager.WakeLock wakeLock;	
	
	NearbyFavoriteImageListener(PushMessageReceiver pushMessageReceiver, Context context, Intent i, int notificationId, String favoriteName, String distance, PowerManager.WakeLock wLock) {
		this.receiver = pushMessageReceiver;
		this.context = context;
		intent = i;
		this.notificationId = notificationId;
		this.favoriteName = favoriteName;
		this.distance = distance;
		wakeLock = wLock;
	}

	/**
	 * Nothing happens at start, because the wake lock must stay held until one of the end
	 * callbacks runs.
	 */
	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
		// The text fills the nearby-favorite string with the favorite's name and distance, the
		// same as on success, but without a bitmap.
		PushMessageReceiver.showNotification(context, intent, notificationId, context.getString(R.string.app_name), context.getString(R.string.notification_favorite_nearby, favoriteName, distance));
		wakeLock.release();
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
		PushMessageReceiver.showNotification(context, intent, notificationId, context.getString(R.string.app_name), context.getString(R.string.notification_favorite_nearby, favoriteName, distance), loadedImage, true);
		wakeLock.release();
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
		PushMessageReceiver.showNotification(context, intent, notificationId, context.getString(R.string.app_name), context.getString(R.string.notification_favorite_nearby, favoriteName, distance));
		wakeLock.release();
	}
}
