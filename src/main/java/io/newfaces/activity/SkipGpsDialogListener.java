/*
 * Skip button of the no-GPS dialog: drops the free-pro check and opens the dispatch activity from
 * the start screen.
 */
package io.newfaces.activity;

import android.content.DialogInterface;
import android.content.Intent;

class SkipGpsDialogListener implements DialogInterface.OnClickListener {

	SkipGpsDialogListener(GpsTimeoutRunnable handler) {
		this.handler = handler;
	}
	
	final GpsTimeoutRunnable handler;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(handler.activity, DispatchActivity.class);
		handler.activity.startActivity(i);
	}
}
