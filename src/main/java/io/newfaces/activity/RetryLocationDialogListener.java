/*
 * Dialog button handler that shows the progress bar if there is one and restarts the free-pro
 * check for the same location with the retry count reset to 0, which allows a new round of
 * retries.
 */
package io.newfaces.activity;

import android.content.DialogInterface;
import android.view.View;

import com.parse.ParseGeoPoint;

class RetryLocationDialogListener implements DialogInterface.OnClickListener {

	RetryLocationDialogListener(StartActivity activity, ParseGeoPoint location) {
		this.activity = activity;
		this.location = location;
	}
	
	final StartActivity activity;
	final ParseGeoPoint location;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(View.VISIBLE);
		}
		activity.checkFreePro(location, 0);
	}
}
