/*
 * Handles the result of re-fetching the current Parse user after a location save. Success logs the
 * stored location timestamp and stops the service. An error retries the fetch through a one-second
 * retry thread until the attempt count reaches 120; after that it shows a no-connection toast and
 * stops the service.
 */
package io.newfaces.service;

import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.util.AppLog;

class LocationFetchCallback implements GetCallback<ParseObject> {

	final int attempt;
	final LocationService service;

	LocationFetchCallback(LocationService service, int attempt) {
		this.service = service;
		this.attempt = attempt;
	}

	@Override
	public void done(ParseObject item, ParseException e) {
		ParseUser user = (ParseUser) item;
		handleFetchResult(user, e);
	}

	public void handleFetchResult(ParseUser item, ParseException parseError) {
		if(parseError == null){
			ParseUser user = ParseUser.getCurrentUser();
			AppLog.log(LocationService.logTag, "Current location timestamp: " + user.getDate("locationTimestamp"));	
			service.stopSelf();
		}else{
			// Attempts start at 0, so attempts 0 to 119 each schedule a retry and attempt 120
			// gives up.
			if (attempt < 120) {
				new LocationFetchRetryThread(this).start();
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
