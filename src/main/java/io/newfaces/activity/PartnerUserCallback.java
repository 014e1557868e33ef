/*
 * Receives the chat partner's user record, hiding the chat progress bar on the UI thread first. On
 * success it stores the partner and refreshes the header, picture, favorite icon, friend views and
 * send buttons. It then attaches input listeners and, if no conversation is loaded, looks one up.
 * On an error it posts a ChatRetryRunnable after one second while retryCount is under 10; from 10
 * on it shows a no-connection dialog.
 */
package io.newfaces.activity;

import android.os.Handler;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.ProfileSettings;

class PartnerUserCallback implements GetCallback<ParseUser> {

	PartnerUserCallback(ChatActivity activity, String objectId, int retryCount) {
		this.activity = activity;
		this.objectId = objectId;
		this.retryCount = retryCount;
	}
	
	final ChatActivity activity;
	final String objectId;
	final int retryCount;

	@Override
	public void done(ParseUser object, ParseException e) {
		onPartnerLoaded(object, e);
	}

	public void onPartnerLoaded(final ParseUser object, ParseException e) {
		activity.runOnUiThread(new HideProgressRunnable(this));
		if (e == null) {
			activity.partnerUser = object;

			// update the chat UI
			activity.setHeaderListeners();
			ProfileSettings.loadProfileThumbnail(activity.partnerUser, activity.getApplicationContext(), activity.friendPictureView);
			activity.updateFavoriteIcon();
			boolean signalLost = activity.updateFriendViews(activity.partnerUser, activity.friendNameView, activity.friendDistanceView, activity.chatBorderView);
			activity.updateSendButtons();

			// Because || stops at the first true value, handleBlockState(true) runs only when the
			// signal is not lost. Either result returning true skips the input and conversation
			// setup.
			if (signalLost || activity.handleBlockState(true)) {
				return;
			}
			activity.setInputListeners();
			if (activity.conversation == null) {
				activity.findConversationBetween(activity.currentUser.getObjectId(), objectId);
			}
		} else {
			Log.d(ChatActivity.logTag, "Retry get user partner");
			if (retryCount < 10) {
				new Handler().postDelayed(new ChatRetryRunnable(this), 1000);
			} else {
				DialogHelper.showDialogWithListener(activity, activity.getString(R.string.app_name), activity.getString(R.string.dialog_message_no_connection), false, new ChatRetryDialogListener(this));
				e.printStackTrace();
			}
		}
	}
}
