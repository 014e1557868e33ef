/*
 * Closes the chat through goBack when the user presses the dialog shown after
 * ConversationGetCallback runs out of retries.
 */
package io.newfaces.activity;

import android.content.DialogInterface;

class ConversationErrorDialogListener implements DialogInterface.OnClickListener {
    final ConversationGetCallback owner;

    ConversationErrorDialogListener(ConversationGetCallback owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.chatActivity.goBack();
    }
}
