/*
 * Receives the outcome of saving the user's location. Success starts the user re-fetch with a
 * fresh attempt count of 0. Failure retries the upload via LocationSaveRetryThread while attempt
 * is below 120. Past that limit it shows a no-connection toast and stops the service.
 */
package io.newfaces.service;

import android.location.Location;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

class LocationSaveCallback implements SaveCallback {

	final int attempt;
	final Location location;
	final LocationService service;

	LocationSaveCallback(LocationService service, int attempt, Location location) {
		this.service = service;
		this.attempt = attempt;
		this.location = location;
	}

	@Override
	public void done(ParseException parseError) {
		if (parseError == null) {
			service.refreshUserTimestamp(0);
		} else {
			if (attempt < 120) {
				new LocationSaveRetryThread(this).start();
			} else {
				parseError.printStackTrace();
				try {
					Toast.makeText(service, service.getString(R.string.dialog_message_no_connection), Toast.LENGTH_LONG).show();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				finally {
					service.stopSelf();
				}
			}
		}
	}
}
