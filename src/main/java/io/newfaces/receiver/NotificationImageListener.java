/*
 * Finishes a message notification once loading of the sender's image ends. It shows the
 * notification with the loaded bitmap, or with a placeholder chosen by gender when loading fails
 * or is cancelled. It then hands the message to the owner's message handler with the owner's
 * sender id. In every end path the notification is posted before delivery, and the owner supplies
 * the context, gender, handler and sender id.
 */
package io.newfaces.receiver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import io.newfaces.model.Message;
import io.newfaces.util.ProfileSettings;

class NotificationImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

	final int notificationId;
	final Intent intent;
	final NotificationOwner owner;
	final String title;
	final String text;
	final Message item;
	
	NotificationImageListener(NotificationOwner owner, Intent i, int notificationId, String title, String text, Message item) {
		this.owner = owner;
		this.intent = i;
		this.notificationId = notificationId;
		this.title = title;
		this.text = text;
		this.item = item;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		// The placeholder is picked from the owner's gender, so a failed load still shows a
		// picture in the notification.
		Bitmap placeholder = ProfileSettings.getPlaceholderBitmap(owner.gender, owner.context);
		PushMessageReceiver.showNotification(owner.context, intent, notificationId, title, text, placeholder, true);		
		owner.messageHandler.deliver(item, owner.senderId);
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		PushMessageReceiver.showNotification(owner.context, intent, notificationId, title, text, loadedImage, true);
		owner.messageHandler.deliver(item, owner.senderId);
	}

	/**
	 * Cancellation is handled like a failure: placeholder image first, then delivery.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		Bitmap placeholder = ProfileSettings.getPlaceholderBitmap(owner.gender, owner.context);
		PushMessageReceiver.showNotification(owner.context, intent, notificationId, title, text, placeholder, true);
		owner.messageHandler.deliver(item, owner.senderId);
	}

}
