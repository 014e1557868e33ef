/*
 * Dialog button handler that opens the system location source settings screen from the start
 * activity, ignoring which button was pressed.
 */
package io.newfaces.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {

	LocationSettingsClickListener(StartActivity activity) {
		this.activity = activity;
	}
	
	final StartActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
	}
}
