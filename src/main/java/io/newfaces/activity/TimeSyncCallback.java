/*
 * Receives the server timestamp from a cloud function and stores the difference between it and the
 * device clock in preferences. Errors are only printed.
 */
package io.newfaces.activity;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import io.newfaces.util.DateUtils;
import io.newfaces.util.PreferenceHelper;

import java.util.Date;
import java.util.Map;

class TimeSyncCallback implements FunctionCallback<Map<String, Object>> {

	TimeSyncCallback(OperatorChatActivity activity) {
		this.activity = activity;
	}
	
	final OperatorChatActivity activity;

	@Override
	public void done(Map<String, Object> result, ParseException e) {
		storeTimeDifference(result, e);
	}

	public void storeTimeDifference(Map<String, Object> result, ParseException e) {
		if (e == null) {
			Date serverTime = (Date) result.get("timestamp");
			Date clientTime = new Date();
			// clientTime is read when the reply arrives, so the request's travel time is part of
			// the stored difference.
			long diff = DateUtils.millisBetween(serverTime, clientTime);
			PreferenceHelper.putLong("keyPrefTimeDifferenceBetweenClientAndServerMs", diff, activity);
		} else {
			e.printStackTrace();
		}
	}
}
