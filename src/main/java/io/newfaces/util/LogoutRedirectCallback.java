/*
 * Runs when a save finishes and first dismisses the shared progress dialog. On success it logs the
 * Parse user out, cancels notifications and replaces this activity with StartActivity; on failure
 * it shows a no-connection dialog and stays on the current screen.
 */
package io.newfaces.util;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.activity.StartActivity;

final class LogoutRedirectCallback implements SaveCallback {
    final FragmentActivity activity;

    LogoutRedirectCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        if (ProfileSettings.progressDialog != null) {
            ProfileSettings.progressDialog.dismiss();
        }

        if (e == null) {
            PreferenceHelper.putBoolean("keyPrefCurrentlyLoggedIn", true, activity);

            ParseUser.getCurrentUser();
            ParseUser.logOut();

            ProfileSettings.cancelNotifications(activity);

            Intent intent = new Intent(activity, StartActivity.class);
            activity.startActivity(intent);

            // Finishing after starting StartActivity takes this screen off the back stack, so back
            // doesn't return to it.
            activity.finish();
        }
        else {
            e.printStackTrace();
            DialogHelper.showInfoDialog(activity, activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection), false);
        }
    }
}
