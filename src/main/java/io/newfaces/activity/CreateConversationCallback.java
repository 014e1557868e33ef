/*
 * Handles the server reply to creating a conversation together with its first message. done casts
 * the reply to a map for handleResult. On resultCode 1 the activity gets the new conversationId
 * and a locally built Conversation carrying that id. The id is persisted, the message is saved
 * under the returned messageId, the input is cleared, the buttons refresh, messages reload and a
 * stats event is logged. resultCode 2 only logs errorMsg, and a failed call prints its stack
 * trace; both dismiss the progress dialog.
 */
package io.newfaces.activity;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.newfaces.main.NewFacesApp;
import io.newfaces.model.Conversation;

import java.util.Map;

class CreateConversationCallback implements FunctionCallback<Object> {
    final ChatActivity chatActivity;
    /**
     * Text sent with the create call; stored locally once the server returns its messageId.
     */
    final String message;

    CreateConversationCallback(ChatActivity chatActivity, String message) {
        this.chatActivity = chatActivity;
        this.message = message;
    }

    public void done(Object o, ParseException exception) {
        handleResult((Map<String, Object>) o, exception);
    }

    public void handleResult(Map<String, Object> response, ParseException exception) {
        if (exception == null) {
            // The reply must carry an Integer under resultCode, or unboxing here throws.
            int resultCode = (Integer) response.get("resultCode");
            Log.d(ChatActivity.logTag, "result code:" + resultCode);
            switch (resultCode) {
                case 1:
                    if (chatActivity.progressDialog != null)
                        chatActivity.progressDialog.dismiss();

                    chatActivity.conversationId = (String) response.get("conversationId");
                    // The Conversation is built locally from the current user, the partner, false
                    // and 1 rather than fetched from the server.
                    chatActivity.conversation = new Conversation(ParseUser.getCurrentUser().getObjectId(), chatActivity.partnerUser.getObjectId(), false, 1);
                    // setObjectId ties the local object to the server record created by the call.
                    chatActivity.conversation.setObjectId(chatActivity.conversationId);

                    chatActivity.saveCurrentConversationId(chatActivity.conversationId);

                    String messageId = (String) response.get("messageId");
                    chatActivity.saveLocalMessage(messageId, message);

                    chatActivity.inputEditText.setText("");
                    chatActivity.updateSendButtons();
                    // The message list is reloaded here, which the accept path does not do.
                    chatActivity.loadMessages();

                    NewFacesApp.getInstance().sendEvent("stats", "chat_conversation_created", chatActivity.currentUser.getObjectId(), null);

                    break;
                case 2:
                    if (chatActivity.progressDialog != null)
                        chatActivity.progressDialog.dismiss();

                    Log.d(ChatActivity.logTag, "Error: Response Message: " + response.get("errorMsg").toString());
                    break;
                default:
                    break;
            }
        } else {
            if (chatActivity.progressDialog != null)
                chatActivity.progressDialog.dismiss();


            exception.printStackTrace();
        }
    }
}
