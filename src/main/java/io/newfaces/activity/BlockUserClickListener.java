/*
 * Toggles the block state of the chat partner. If the partner's id is in the current user's
 * blockedUsers list, the partner is unblocked; otherwise the partner is blocked. The first block
 * on this device goes through a confirmation dialog whose ConfirmBlockDialogListener does the
 * block.
 */
package io.newfaces.activity;

import android.view.View;

import io.newfaces.R;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.PreferenceHelper;

import java.util.ArrayList;

class BlockUserClickListener implements View.OnClickListener {
    final ChatActivity chatActivity;

    BlockUserClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void onClick(View v) {
        // A null list means nobody is blocked yet, so the click falls through to blocking.
        ArrayList<String> blockedUsers = (ArrayList<String>) chatActivity.currentUser.get("blockedUsers");
        if (blockedUsers != null && blockedUsers.contains(chatActivity.partnerUser.getObjectId())) {
            chatActivity.unblockUser(chatActivity.currentUser, chatActivity.partnerUser);
        } else if (PreferenceHelper.getBoolean("keyPrefAlreadyBlockedSomeone", false, chatActivity)) {
            chatActivity.blockUser(chatActivity.currentUser, chatActivity.partnerUser);
        } else {
            // First block: ask for confirmation once
            PreferenceHelper.putBoolean("keyPrefAlreadyBlockedSomeone", true, chatActivity);
            // The flag is stored before the dialog shows, so cancelling still uses up the one
            // confirmation and later blocks go straight through.
            DialogHelper.showDialogWithCancel(chatActivity, chatActivity.getString(R.string.dialog_title_block_user, chatActivity.partnerUser.get("name")), chatActivity.getString(R.string.dialog_message_block_user), true, new ConfirmBlockDialogListener(this));
        }
    }
}
