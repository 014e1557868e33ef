/*
 * Handles the server reply to accepting a conversation while a message is sent. done casts the
 * reply to a map and passes it to handleResult, which branches on the integer resultCode. Code 1
 * marks the ChatActivity's conversation as accepted, stores its id and the sent message locally,
 * clears the input and logs a stats event. Code 2 only logs the server's errorMsg. Codes 1 and 2
 * and a failed call each dismiss the progress dialog if one is showing.
 */
package io.newfaces.activity;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import io.newfaces.main.NewFacesApp;

import java.util.Map;

class AcceptConversationCallback implements FunctionCallback<Object> {
    final ChatActivity chatActivity;
    /**
     * Text sent with the accept call; on success it is saved locally under the messageId from the
     * reply.
     */
    final String message;

    AcceptConversationCallback(ChatActivity chatActivity, String message) {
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

                    // The accepted flag and the stored id are set before the message is saved and
                    // updateSendButtons runs, so the buttons are refreshed against the accepted
                    // conversation.
                    chatActivity.conversation.setAccepted(true);

                    chatActivity.saveCurrentConversationId(chatActivity.conversationId);

                    String messageId = (String) response.get("messageId");
                    chatActivity.saveLocalMessage(messageId, message);

                    chatActivity.inputEditText.setText("");
                    chatActivity.updateSendButtons();

                    NewFacesApp.getInstance().sendEvent("stats", "chat_conversation_accepted", chatActivity.currentUser.getObjectId(), null);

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
