/*
 * Dialog click handler that opens the dispatch activity from the start screen, whatever dialog or
 * button fired it.
 */
package io.newfaces.activity;

import android.content.DialogInterface;
import android.content.Intent;

class DispatchDialogListener implements DialogInterface.OnClickListener {

	DispatchDialogListener(StartActivity activity) {
		this.activity = activity;
	}
	
	final StartActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(activity, DispatchActivity.class);
		activity.startActivity(i);
	}
}
