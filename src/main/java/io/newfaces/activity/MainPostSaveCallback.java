/*
 * After a save, dismisses the shared progress dialog, then shows home or profile on success or the
 * no-connection info dialog on failure.
 */
package io.newfaces.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.util.DialogHelper;

class MainPostSaveCallback implements SaveCallback {
  final MainActivity activity;

  MainPostSaveCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void done(ParseException e) {
    // Dismissing before branching means neither outcome leaves the progress dialog up.
    if (MainActivity.progressDialog != null) {
      MainActivity.progressDialog.dismiss();
    }
    if (e == null) {
      activity.showHomeOrProfile();
    } else {
      DialogHelper.showInfoDialog(activity, activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection), false);
    }
  }
}
