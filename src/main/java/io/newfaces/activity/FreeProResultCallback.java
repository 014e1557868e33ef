/*
 * Handles the server's answer to the free-pro check made from the start screen. On success it
 * hides the progress bar and branches on the returned result code. On an error it posts a
 * RetryResultRunnable, which one second later asks the activity to check again with the retry
 * count raised by one. From a retry count of 10 on it gives up and calls promptUserOutsideBerlin
 * instead. The location and count are kept so that each retry repeats the same request.
 */
package io.newfaces.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;

import io.newfaces.util.AppLog;
import io.newfaces.util.PreferenceHelper;

import java.util.Date;
import java.util.Map;

class FreeProResultCallback implements FunctionCallback<Map<String, Object>> {

	/**
	 * retryCount is compared with 10 below, and RetryResultRunnable passes it plus one to the next
	 * check.
	 */
	FreeProResultCallback(StartActivity activity, ParseGeoPoint location, int retryCount) {
		this.activity = activity;
		this.location = location;
		this.retryCount = retryCount;
	}
	
	final StartActivity activity;
	final ParseGeoPoint location;
	final int retryCount;

	@Override
	public void done(Map<String, Object> result, ParseException e) {
		handleFreeProResult(result, e);
	}

	public void handleFreeProResult(Map<String, Object> result, ParseException e) {
		if (e == null) {
			if (activity.progressBar != null) {
				activity.progressBar.setVisibility(View.GONE);
			}
			int resultCode = (Integer) result.get("resultCode");
			Log.d(StartActivity.TAG, "result code:" + resultCode);
			// Code 1 carries the draw outcome in wonFreePro and code 2 leads to
			// promptUserOutsideBerlin. Any other code leaves the screen as it is, with only the
			// progress bar hidden.
			switch (resultCode) {
			case 1:
				boolean wonFreePro = (Boolean) result.get("wonFreePro");
				if (wonFreePro) {
					int slotNumber = (Integer) result.get("freeProSlotNumber");
					int slotsLeft = (Integer) result.get("freeProSlotsLeft");
					String userId = (String) result.get("firstUserLocationObjectId");
					Date proValidUntil = ((Date) result.get("freeProValidUntil"));
					AppLog.log(StartActivity.TAG, "Won free pro version: " + slotNumber + " - " + slotsLeft + " - " + userId + " - " + proValidUntil.toGMTString());
					// Both outcomes set the already-checked flag. A win also stores the slot, the
					// expiry as epoch milliseconds and the first user location id before the
					// result screen opens.
					PreferenceHelper.putBoolean("keyPrefAlreadyCheckedFreeProVersion", true, activity);
					PreferenceHelper.putBoolean("keyPrefWonFreeProVersion", true, activity);
					PreferenceHelper.putInt("keyPrefFreeProVersionSlot", slotNumber, activity);
					PreferenceHelper.putLong("keyPrefFreeProVersionValidUntil", proValidUntil.getTime(), activity);
					PreferenceHelper.putString("keyPrefFirstUserLocationObjectId", userId, activity);

					Intent i = new Intent(activity, WonFreeProActivity.class);
					i.putExtra("freeProSlotNumber", slotNumber);
					i.putExtra("freeProSlotsLeft", slotsLeft);
					activity.startActivity(i);
				} else {
					PreferenceHelper.putBoolean("keyPrefAlreadyCheckedFreeProVersion", true, activity);
					PreferenceHelper.putBoolean("keyPrefWonFreeProVersion", false, activity);
					AppLog.log(StartActivity.TAG, "Not won free pro version");
					Intent i = new Intent(activity, NotWonFreeProActivity.class);
					activity.startActivity(i);
				}
				break;
			case 2:
				activity.promptUserOutsideBerlin(location);
				break;
			default:
				break;
			}
		} else {
			// Example: the first request uses count 0, and each error posts a retry with the count
			// plus one. The callback holding count 10 fails this test, so at most ten retries
			// follow the first request.
			if (retryCount < 10) {
				// A Handler created without arguments posts to the looper of the current thread,
				// so the retry runs on the thread that delivered this callback.
				Handler handler = new Handler();
				handler.postDelayed(new RetryResultRunnable(this), 1000);
			} else {
				// Any exception while hiding the bar or showing the prompt is printed here rather
				// than thrown out of the callback, and the original error is still printed
				// afterwards.
				try {
					if (activity.progressBar != null) {
						activity.progressBar.setVisibility(View.GONE);
					}
					activity.promptUserOutsideBerlin(location);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	}
}
