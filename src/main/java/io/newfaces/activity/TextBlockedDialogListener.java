package io.newfaces.activity;

import android.content.DialogInterface;

/**
 * No-op dialog button. It only closes the dialog.
 */
class TextBlockedDialogListener implements DialogInterface.OnClickListener {
    final ChatActivity chatActivity;

    TextBlockedDialogListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /**
     * Android closes the dialog on any button tap, so nothing is left to do here.
     */
    public void onClick(DialogInterface dialog, int which) {
    }
}
