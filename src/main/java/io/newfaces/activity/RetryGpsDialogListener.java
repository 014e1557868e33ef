/*
 * Retry button of the no-GPS dialog: asks the start activity, reached through the timeout
 * runnable, for a new location.
 */
package io.newfaces.activity;

import android.content.DialogInterface;

class RetryGpsDialogListener implements DialogInterface.OnClickListener {

	RetryGpsDialogListener(GpsTimeoutRunnable handler) {
		this.handler = handler;
	}
	
	final GpsTimeoutRunnable handler;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.requestLocation();
	}
}
