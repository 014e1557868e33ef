/*
 * Button handler of the first-block confirmation dialog; it blocks the chat partner through the
 * activity reached via the owning BlockUserClickListener.
 */
package io.newfaces.activity;

import android.content.DialogInterface;

class ConfirmBlockDialogListener implements DialogInterface.OnClickListener {
    final BlockUserClickListener owner;

    ConfirmBlockDialogListener(BlockUserClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.chatActivity.blockUser(owner.chatActivity.currentUser, owner.chatActivity.partnerUser);
    }
}
