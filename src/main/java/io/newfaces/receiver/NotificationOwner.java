package io.newfaces.receiver;

import android.content.Context;

/**
 * What a chat notification needs once its sender's picture is loaded: the context, the gender
 * whose placeholder stands in for a missing picture, the sender and who delivers the message.
 */
class NotificationOwner {
	final Context context;
	final int gender;
	final String senderId;
	final PushMessageReceiver messageHandler;

	NotificationOwner(Context context, int gender, String senderId, PushMessageReceiver messageHandler) {
		this.context = context;
		// Filled from the push's optional gender field, with 0 when that field is absent.
		this.gender = gender;
		this.senderId = senderId;
		this.messageHandler = messageHandler;
	}
}
