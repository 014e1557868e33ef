/*
 * Text send button handler. It passes false, while ConversationGetCallback passes true after
 * fetching the conversation.
 */
package io.newfaces.activity;

import android.view.View;

class SendTextClickListener implements View.OnClickListener {
    final ChatActivity chatActivity;

    SendTextClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void onClick(View v) {
        chatActivity.sendCurrentText(false);
    }
}
