/*
 * One step of a retry loop that fetches a conversation before a send. On success the conversation
 * is stored on the ChatActivity and the pending text or picture send resumes with true. On failure
 * with attempt below 10, RetryGetConversationRunnable is posted after 1000 ms and calls
 * loadConversationForSend with attempt + 1, which yields a new callback. Once attempt reaches 10,
 * a no-connection dialog is shown instead, and its button leaves the chat.
 */
package io.newfaces.activity;

import android.os.Handler;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;

import io.newfaces.R;
import io.newfaces.model.Conversation;
import io.newfaces.util.DialogHelper;

/**
 * Fetches the conversation before a send, retrying on failure. isTextMessage picks a text send
 * (true) or a picture send (false).
 */
class ConversationGetCallback implements GetCallback<Conversation> {
    final ChatActivity chatActivity;
    final boolean isTextMessage;
    /**
     * Number of this fetch; the retry runnable passes attempt + 1 to the next one.
     */
    final int attempt;
    final String conversationId;

    ConversationGetCallback(ChatActivity chatActivity, boolean isTextMessage, int attempt, String conversationId) {
        this.chatActivity = chatActivity;
        this.isTextMessage = isTextMessage;
        this.attempt = attempt;
        this.conversationId = conversationId;
    }

    public void done(Conversation o, ParseException exception) {
        handleResult(o, exception);
    }

    public void handleResult(Conversation conversation, ParseException exception) {
        // Dismissed on every result, including before a retry is scheduled.
        if (chatActivity.progressDialog != null)
            chatActivity.progressDialog.dismiss();

        if (exception == null) {
            chatActivity.conversation = conversation;
            if (isTextMessage) {
                // true tells the send method that the conversation has just been fetched, unlike
                // the false that a button click passes.
                chatActivity.sendCurrentText(true);
            } else {
                chatActivity.handlePictureSend(true);
            }
        } else {
            if (attempt < 10) {
                Log.d(ChatActivity.logTag, "Retry get conversation object");
                // new Handler() binds to the calling thread's looper, so this callback must run on
                // a thread that has one, such as the main thread.
                new Handler().postDelayed(new RetryGetConversationRunnable(this), 1000);
            } else {
                DialogHelper.showDialogWithListener(chatActivity, chatActivity.getString(R.string.app_name), chatActivity.getString(R.string.dialog_message_no_connection), false, new ConversationErrorDialogListener(this));
                exception.printStackTrace();
            }
        }
    }
}
