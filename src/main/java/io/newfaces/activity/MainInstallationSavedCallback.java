/*
 * Final stage of the installation flow, which dismisses the progress dialog on either outcome.
 * Success records on NewFacesApp that the installation could be saved and opens home or profile;
 * failure shows the no-connection dialog.
 */
package io.newfaces.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.DialogHelper;

class MainInstallationSavedCallback implements SaveCallback {
  final MainInstallationSaveCallback parent;

  MainInstallationSavedCallback(MainInstallationSaveCallback parent) {
    this.parent = parent;
  }

  @Override
  public void done(ParseException e) {
    if (e == null) {
      if (MainActivity.progressDialog != null) {
        MainActivity.progressDialog.dismiss();
      }
      // The app-wide flag is set before navigating, so it is already true when showHomeOrProfile
      // runs.
      NewFacesApp.getInstance().setInstallationCouldBeSaved(true);
      parent.activity.showHomeOrProfile();
    } else {
      if (MainActivity.progressDialog != null) {
        MainActivity.progressDialog.dismiss();
      }
      DialogHelper.showInfoDialog(parent.activity, parent.activity.getString(R.string.dialog_title_info), parent.activity.getString(R.string.dialog_message_no_connection), false);
    }
  }
}
