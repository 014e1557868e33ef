/*
 * No-op dialog click handler: onClick ignores the dialog, the button and the held ChatActivity.
 */
package io.newfaces.activity;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
    final ChatActivity chatActivity;

    EmptyDialogListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
