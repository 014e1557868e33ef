package io.newfaces.receiver;

import android.content.Context;

/**
 * What a chat notification needs once its sender's picture is loaded: the context, the gender
 * whose placeholder stands in for a missing picture, the sender and who delivers the message.
 */
class NotificationOwner {
	final Context context;
	final int placeholderId;
	final String ownerName;
	final PushMessageReceiver messageHandler;

	NotificationOwner(Context context, int placeholderId, String ownerName, PushMessageReceiver messageHandler) {
		this.context = context;
		this.placeholderId = placeholderId;
		this.ownerName = ownerName;
		this.messageHandler = messageHandler;
	}
}
