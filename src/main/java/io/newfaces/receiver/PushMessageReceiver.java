/*
 * Handles each Parse push for a logged-in user under a partial wake lock and dispatches on
 * "pushType". For a user going invisible, a block, a delivery receipt or an unknown type, the lock
 * is released at the end of onPushReceive. A favorite nearby hands the lock to its image listener.
 * A chat message leaves the lock held for the notification listener, or for deliver, which passes
 * it to the server save's callback. A JSON error or a message already stored releases the lock at
 * once. The context and wakeLock fields are shared by these steps and are set before dispatch.
 */
package io.newfaces.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import io.newfaces.R;
import io.newfaces.activity.ChatActivity;
import io.newfaces.database.MyMessageContentProvider;
import io.newfaces.main.NewFacesApp;
import io.newfaces.model.Message;
import io.newfaces.operator.OperatorHelper;
import io.newfaces.util.AppLog;
import io.newfaces.util.PreferenceHelper;

/**
 * Receives the app's pushes (the JSON in "com.parse.Data", its "pushType" telling the kind): a
 * chat message, a favorite nearby, a user who went invisible or blocked this user, the receipt of
 * a message this user sent. A wake lock is held until the push is handled.
 */
public class PushMessageReceiver extends ParsePushBroadcastReceiver {

	static final String TAG = PushMessageReceiver.class.getSimpleName();

	private Context context;
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onPushReceive(Context context, Intent intent) {
		// With no logged-in user the push is dropped before any lock is taken; receiveMessage
		// relies on the current user being non-null.
		if (ParseUser.getCurrentUser() == null) {
			return;
		}
		this.context = context;
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may be off; it is tagged with
		// the class name.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();
		try {
			JSONObject data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
			// optString gives an empty string for a missing pushType, which falls to the last
			// branch and only releases the lock.
			String pushType = data.optString("pushType");
			AppLog.log(TAG, "Push received: " + pushType);
			if (pushType.equals("message")) {
				receiveMessage(data);
			} else if (pushType.equals("favoriteNearby")) {
				String favoriteId = data.getString("userId");
				Intent i = new Intent(context, ChatActivity.class);
				i.putExtra("partnerId", favoriteId);
				// The notification id is the favorite's id hashCode, so a later push for the same
				// favorite replaces its notification. The lock is passed on here and is not
				// released in this branch.
				ImageLoader.getInstance().loadImage(data.optString("thumbUrl"),
						new NearbyFavoriteImageListener(this, context, i, favoriteId.hashCode(),
								data.getString("name"), data.getString("distance"), wakeLock));
			} else {
				if (pushType.equals("wentInvisible")) {
					broadcast(context, "actionTypeOtherUserWentInvisible", data.getString("userId"));
				} else if (pushType.equals("blockedYou")) {
					broadcast(context, "actionTypeOtherUserBlockedYou", data.getString("userId"));
				} else if (pushType.equals("delivered")) {
					ContentValues values = new ContentValues();
					// The local row of the sent message, matched by messageId, gets status 2, the
					// value deliver also writes to the server.
					values.put("status", 2);
					context.getContentResolver().update(MyMessageContentProvider.contentUri, values,
							"messageId=?", new String[]{data.getString("messageId")});
				}
				// Only these synchronous kinds release here; the other branches have handed the
				// lock on.
				wakeLock.release();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			wakeLock.release();
		}
	}

	/**
	 * A message already stored is ignored. In the open chat it is only delivered; otherwise a
	 * notification with the sender's picture opens that chat.
	 */
	private void receiveMessage(JSONObject data) throws JSONException {
		Message message = new Message();
		message.setObjectId(data.getString("messageId"));
		message.setConversationId(data.getString("conversationId"));
		message.setSenderId(data.getString("senderId"));
		message.setSenderName(data.getString("senderName"));
		// Non-null here because onPushReceive returned early when no user is logged in.
		message.setRecipientId(ParseUser.getCurrentUser().getObjectId());
		message.setText(data.optString("text"));
		// contentType defaults to 1; a value of 2 makes the notification show the image string
		// below.
		message.setContentType(data.optInt("contentType", 1));
		message.setStatus(2);
		// sentAt is required and read as epoch milliseconds.
		message.setSentAt(new Date(data.getLong("sentAt")));

		// A push repeated for a message that is already stored releases the lock and stops, so
		// there is no second insert and no notification.
		if (ChatActivity.hasMessageWithId(message.getConversationId(), message.getObjectId(), context)) {
			wakeLock.release();
			return;
		}

		NotificationOwner owner = new NotificationOwner(context, data.optInt("gender", 0), message.getSenderId(), this);
		// Compared with the conversation id that the open chat stored; a match means the user is
		// looking at this chat.
		String openChat = PreferenceHelper.getString("keyPrefCurrentChatConversationId", "", context);
		if (openChat.equals(message.getConversationId())) {
			deliver(message, owner.senderId);
			// deliver raised the unread count first, and this resets it to zero because the chat
			// is open. The order matters, or the count would stay raised.
			NewFacesApp.setActiveChat(context, message.getRecipientId(), message.getSenderId());
			return;
		}

		Intent i = new Intent(context, ChatActivity.class);
		i.putExtra("partnerId", message.getSenderId());
		i.putExtra("conversationId", message.getConversationId());
		String thumbUrl = data.optString("thumbUrl");
		i.putExtra("thumbUrlPicture", thumbUrl);
		String text = message.getContentType() == 2 ? context.getString(R.string.image) : message.getText();
		// The notification id is the conversation's hashCode, so newer messages in one chat
		// replace a single notification.
		NotificationImageListener listener = new NotificationImageListener(owner, i,
				message.getConversationId().hashCode(), message.getSenderName(), text, message);
		if (thumbUrl.isEmpty()) {
			// The image loader completes an empty uri with no image: a sender without a picture
			// gets the placeholder.
			listener.onLoadingFailed(thumbUrl, null, null);
		} else {
			ImageLoader.getInstance().loadImage(thumbUrl, listener);
		}
	}

	/**
	 * Stores the message, counts it unread for its sender, tells the open screens, and marks it
	 * delivered on the server; the wake lock goes when that save ends.
	 */
	void deliver(Message message, String senderId) {
		// insertMessage returns the new row's uri, and its last segment is the row id used in the
		// update below.
		String rowId = OperatorHelper.insertMessage(context, message).getLastPathSegment();
		ContentValues values = new ContentValues();
		values.put("messageId", message.getObjectId());
		// The server objectId is written onto the new row by _id, so the row can later be found by
		// messageId.
		context.getContentResolver().update(MyMessageContentProvider.contentUri, values, "_id=?", new String[]{rowId});
		NewFacesApp.incrementUnreadMessages(context, message.getRecipientId(), senderId, 1);
		broadcast(context, "actionTypeReceivedNewMessage", senderId);

		ParseObject delivered = ParseObject.createWithoutData("Message", message.getObjectId());
		delivered.put("status", 2);
		delivered.saveInBackground(new WakeLockSaveCallback(this, wakeLock));
	}

	private static void broadcast(Context context, String action, String userId) {
		Intent intent = new Intent(action);
		// Every local broadcast carries the other user's id under "userId".
		intent.putExtra("userId", userId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void showNotification(Context context, Intent intent, int notificationId, String title, String text) {
		// The short form shows no large icon and plays sound.
		showNotification(context, intent, notificationId, title, text, null, true);
	}

	public static void showNotification(Context context, Intent intent, int notificationId, String title, String text, Bitmap largeIcon, boolean sound) {
		// The request code is the notification id, so each id has its own PendingIntent.
		// FLAG_UPDATE_CURRENT puts this intent's extras into an existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_visibility_notification_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setLargeIcon(largeIcon)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		if (sound) {
			// DEFAULT_ALL adds the default sound, vibration and lights; without it the
			// notification is silent.
			builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());
	}
}
