/*
 * Timeout task for the location request. If no location has been found when it runs, it re-enables
 * the start button, stops location updates, hides the progress bar and shows a dialog offering to
 * skip the free-pro check or retry. If a location arrived in the meantime, it only logs.
 */
package io.newfaces.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import io.newfaces.R;
import io.newfaces.util.AppLog;

class GpsTimeoutRunnable implements Runnable {

	GpsTimeoutRunnable(StartActivity activity) {
		this.activity = activity;
	}
	
	final StartActivity activity;

	@Override
	public void run() {
		AppLog.log(StartActivity.TAG, "GPS Handler Start");
		if (!(activity.locationFound)) {
			try {
				activity.startSignupButton.setClickable(true);
				activity.locationManager.removeUpdates(activity);

				activity.progressBar.setVisibility(View.GONE);
				AlertDialog dialog = new AlertDialog.Builder(activity).create();
				dialog.setTitle(activity.getText(R.string.dialog_title_info));
				dialog.setMessage(activity.getText(R.string.dialog_message_no_gps_signal));
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.skip_free_pro), new SkipGpsDialogListener(this));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.retry), new RetryGpsDialogListener(this));
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppLog.log(StartActivity.TAG, "GPS Handler will be ignored because we got a location");
		}
	}
}
