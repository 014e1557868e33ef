package io.newfaces.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

/**
 * Completion of saving the changed favorites: shows the new favorite state, or the no-connection
 * dialog.
 */
class UnfavoriteUserCallback implements SaveCallback {
    final ChatActivity activity;

    UnfavoriteUserCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        activity.progressDialog.dismiss();
        if (e == null) {
            activity.updateFavoriteIcon();
        } else {
            e.printStackTrace();
            activity.showInfoDialog(activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection));
        }
    }
}
