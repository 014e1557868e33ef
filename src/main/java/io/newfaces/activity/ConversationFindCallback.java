/*
 * Receives the lookup of an existing conversation with the chat partner and updates the shared
 * ChatActivity state. The static progress bar is hidden first on every outcome. A non-empty result
 * makes the first match the active conversation, stores its id, sets a per-partner read flag,
 * loads messages and cancels chat notifications. An empty result clears the conversation before
 * the send buttons refresh, and a failure shows the no-connection dialog that leaves the chat.
 */
package io.newfaces.activity;

import android.util.Log;
import android.view.View;

import com.parse.FindCallback;
import com.parse.ParseException;

import io.newfaces.model.Conversation;
import io.newfaces.util.PreferenceHelper;

import java.util.List;

class ConversationFindCallback implements FindCallback<Conversation> {
    final ChatActivity chatActivity;

    ConversationFindCallback(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void done(List<Conversation> conversationList, ParseException exception) {
        ChatActivity.chatProgressBar.setVisibility(View.INVISIBLE);
        if (exception == null) {
            // Update UI to reflect data
            if (conversationList.size() > 0) {
                // Only the first match is used; any further ones are ignored.
                Conversation conversation = conversationList.get(0);
                chatActivity.conversation = conversation;

                // The key ends with partnerId, so each partner has its own flag: partner abc gives
                // keyPrefConversationAlreadyReadOnceabc.
                PreferenceHelper.putBoolean("keyPrefConversationAlreadyReadOnce" + chatActivity.partnerId, true, chatActivity);

                chatActivity.conversationId = conversation.getObjectId();

                chatActivity.updateSendButtons();
                Log.d(ChatActivity.logTag, "Conversation already exists: " + conversation.getObjectId());
                chatActivity.saveCurrentConversationId(chatActivity.conversationId);

                chatActivity.loadMessages();

                chatActivity.cancelChatNotifications();
            } else {
                // Clearing the field keeps an earlier conversation from staying active when none
                // exists for this partner.
                chatActivity.conversation = null;

                chatActivity.updateSendButtons();
                Log.d(ChatActivity.logTag, "Conversation doesnt exist yet");
            }
        } else {
            // Log details of the failure; the no-connection alert leaves the chat
            exception.printStackTrace();
            // run is called directly, so the dialog is shown on the thread that delivered this
            // callback.
            new NoConnectionRunnable(chatActivity).run();
        }
    }
}
