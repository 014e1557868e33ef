/*
 * Shows a no-connection dialog titled with the app name; its button calls goBack on the chat
 * through NoConnectionDialogListener. It can be run directly or posted.
 */
package io.newfaces.activity;

import io.newfaces.R;
import io.newfaces.util.DialogHelper;

class NoConnectionRunnable implements Runnable {
    final ChatActivity chatActivity;

    NoConnectionRunnable(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void run() {
        DialogHelper.showDialogWithListener(chatActivity, chatActivity.getString(R.string.app_name), chatActivity.getString(R.string.dialog_message_no_connection), false, new NoConnectionDialogListener(this));
    }
}
