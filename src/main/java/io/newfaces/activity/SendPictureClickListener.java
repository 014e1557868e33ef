/*
 * Picture send button handler. It passes false, while ConversationGetCallback passes true after
 * fetching the conversation.
 */
package io.newfaces.activity;

import android.view.View;

class SendPictureClickListener implements View.OnClickListener {
    final ChatActivity chatActivity;

    SendPictureClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void onClick(View v) {
        chatActivity.handlePictureSend(false);
    }
}
