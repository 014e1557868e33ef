package io.newfaces.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

/**
 * Completion of saving an unblock: shows the block icon as off and turns sending back on.
 */
class UnblockUserCallback implements SaveCallback {
    final ChatActivity activity;

    UnblockUserCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        // The progress dialog closes on both outcomes.
        activity.progressDialog.dismiss();
        if (e == null) {
            // Unlike a block, nothing else is sent; only the icon and the send buttons change.
            activity.blockButton.setImageResource(R.drawable.ic_nav_block_inactive);
            activity.updateSendButtons();
        } else {
            // On failure the icon keeps showing the block as on.
            e.printStackTrace();
            activity.showInfoDialog(activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection));
        }
    }
}
