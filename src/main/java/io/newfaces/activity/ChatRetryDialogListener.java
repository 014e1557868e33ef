/*
 * Dialog button handler that leaves the chat by calling goBack on the activity held by the owning
 * PartnerUserCallback.
 */
package io.newfaces.activity;

import android.content.DialogInterface;

class ChatRetryDialogListener implements DialogInterface.OnClickListener {
    final PartnerUserCallback owner;

    ChatRetryDialogListener(PartnerUserCallback owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.activity.goBack();
    }
}
