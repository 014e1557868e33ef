/*
 * Receives the outcome of saving a network fix to the current user. Success starts the user
 * re-fetch with its own attempt count of 0. Failure retries the upload through
 * NetworkLocationSaveRetryThread while attempt is below 120. Past that limit it shows a
 * no-connection toast and stops the service.
 */
package io.newfaces.service;

import android.location.Location;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

class NetworkLocationSaveCallback implements SaveCallback {

	final int attempt;
	final Location location;
	final NetworkLocationService service;

	NetworkLocationSaveCallback(NetworkLocationService service, int attempt, Location location) {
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
				new NetworkLocationSaveRetryThread(this).start();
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
