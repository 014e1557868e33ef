/*
 * Loads a chat's conversation with bounded retries. On success it stores the conversation, marks
 * it read and starts loading the partner. A failure retries after one second through
 * ConversationRetryRunnable until retryCount reaches 10, and then a dialog is shown whose button
 * leaves the chat.
 */
package io.newfaces.activity;

import android.os.Handler;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;

import io.newfaces.R;
import io.newfaces.model.Conversation;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.PreferenceHelper;

class ConversationLoadCallback implements GetCallback<Conversation> {
  final ChatActivity activity;
  final int retryCount;
  final String conversationId;

  ConversationLoadCallback(ChatActivity activity, int retryCount, String conversationId) {
    this.activity = activity;
    this.retryCount = retryCount;
    this.conversationId = conversationId;
  }

  @Override
  public void done(Conversation object, ParseException e) {
    onConversationLoaded(object, e);
  }

  public void onConversationLoaded(Conversation conversation, ParseException e) {
    // The progress dialog is dismissed on every result, including failures that go on to retry.
    if (activity.progressDialog != null) {
      activity.progressDialog.dismiss();
    }
    if (e == null) {
      activity.conversation = conversation;
      // The read flag is keyed per partner, so each partner id gets its own preference entry.
      PreferenceHelper.putBoolean("keyPrefConversationAlreadyReadOnce" + activity.partnerId, true, activity);
      activity.loadPartner(activity.partnerId, 1);
    } else if (retryCount < 10) {
      // try again after one second
      Log.d(ChatActivity.logTag, "Retry get conversation object");
      // The retry runs with retryCount + 1. A callback holding 9 schedules one more attempt with
      // 10, and a failure of that attempt shows the dialog instead.
      new Handler().postDelayed(new ConversationRetryRunnable(this), 1000L);
    } else {
      DialogHelper.showDialogWithListener(activity, activity.getString(R.string.app_name), activity.getString(R.string.dialog_message_no_connection), false, new ConversationRetryDialogListener(this));
      e.printStackTrace();
    }
  }
}
