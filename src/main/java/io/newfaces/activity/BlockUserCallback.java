/*
 * Completes the save started for blocking a partner; on failure the block icon and send buttons
 * are left untouched and only the no-connection dialog appears.
 */
package io.newfaces.activity;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.newfaces.R;

/**
 * Completion of saving a block: tells the server, shows the block icon and turns sending off.
 */
class BlockUserCallback implements SaveCallback {
    final ChatActivity activity;
    final ParseUser partner;

    BlockUserCallback(ChatActivity activity, ParseUser partner) {
        this.activity = activity;
        this.partner = partner;
    }

    @Override
    public void done(ParseException e) {
        // Dismissed before either branch, so the progress dialog closes on success and failure
        // alike.
        activity.progressDialog.dismiss();
        if (e == null) {
            activity.notifyUserBlocked(partner);
            activity.blockButton.setImageResource(R.drawable.ic_nav_block_active);
            activity.updateSendButtons();
        } else {
            e.printStackTrace();
            activity.showInfoDialog(activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection));
        }
    }
}
