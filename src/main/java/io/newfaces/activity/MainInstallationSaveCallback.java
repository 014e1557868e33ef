/*
 * First stage after the installation save. On success it tags the current installation with the
 * user id, push and login flags and the device model, saves the user profile, and saves the
 * installation again with MainInstallationSavedCallback, which finishes the flow.
 */
package io.newfaces.activity;

import android.os.Build;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.util.DialogHelper;

class MainInstallationSaveCallback implements SaveCallback {
  final MainActivity activity;

  MainInstallationSaveCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void done(ParseException e) {
    // Both failure paths dismiss the shared static progress dialog and show the no-connection
    // dialog. The success path leaves the progress dialog open for the next callback.
    if (e != null) {
      if (MainActivity.progressDialog != null) {
        MainActivity.progressDialog.dismiss();
      }
      DialogHelper.showInfoDialog(activity, activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection), false);
    } else {
      ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
      ParseUser currentUser = ParseUser.getCurrentUser();
      // Without a current installation or a logged-in user there is nothing to link, so this case
      // is handled like a failure.
      if (parseInstallation != null && currentUser != null) {
        parseInstallation.put("userId", currentUser.getObjectId());
        parseInstallation.put("pushNotificationsEnabled", true);
        // The device model is stored as the manufacturer, a dash and the model, both read from
        // android.os.Build.
        parseInstallation.put("deviceModel", Build.MANUFACTURER + " - " + Build.MODEL);
        parseInstallation.put("isLoggedIn", true);
        activity.saveUserProfile();
        parseInstallation.saveInBackground(new MainInstallationSavedCallback(this));
      } else {
        if (MainActivity.progressDialog != null) {
          MainActivity.progressDialog.dismiss();
        }
        DialogHelper.showInfoDialog(activity, activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection), false);
      }
    }
  }
}
