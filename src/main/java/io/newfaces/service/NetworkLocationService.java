/*
 * Gets one network-provider fix when the user's stored location is due for a refresh, caches good
 * fixes in preferences and saves the fix to the current Parse user. A start command checks the
 * stored timestamp against the refresh interval, then listens to the network provider. The first
 * fix that is accurate enough, or any fix after the first second, ends listening and starts the
 * upload. Offline uploads and failed saves retry once a second up to attempt 120. A successful
 * save triggers a user fetch whose callback stops the service.
 */
package io.newfaces.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.config.AppConfig;
import io.newfaces.util.AppLog;
import io.newfaces.util.DateUtils;
import io.newfaces.util.NetworkChecker;
import io.newfaces.util.PreferenceHelper;

import java.util.Date;

public class NetworkLocationService extends Service implements LocationListener {

	final static String logTag = NetworkLocationService.class.getName();
	private LocationManager locationManager;
	/**
	 * Best accuracy seen since the last start, in meters. A fix is cached in preferences only when
	 * its accuracy is smaller than this value.
	 */
	private int accuracyThreshold = 2000;
	/**
	 * Start of the current request. Any fix arriving more than one second after it is uploaded,
	 * whatever its accuracy.
	 */
	private Date lastRequestTime = new Date();

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Both values are reset on each start, so every request begins at 2000 m and gets its own
		// one-second window.
		accuracyThreshold = 2000;
		lastRequestTime = new Date();
		requestNetworkLocationIfStale();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null)
			return;

		// Example: fixes of 1500 m and then 1800 m. The first is cached and lowers the threshold
		// to 1500; the second is not cached.
		if (location.getAccuracy() < accuracyThreshold) {
			PreferenceHelper.putFloat("keyPrefLocationLat", (float) location.getLatitude(), this);
			PreferenceHelper.putFloat("keyPrefLocationLon", (float) location.getLongitude(), this);
			PreferenceHelper.putInt("keyPrefLocationAccuracy", (int) location.getAccuracy(), this);
			PreferenceHelper.putLong("keyPrefLocationTimestamp", System.currentTimeMillis(), this);
			PreferenceHelper.putBoolean("keyPrefCouldGetLocation", true, this);
			accuracyThreshold = (int) location.getAccuracy();
		}

		Date accuracyLimitDate = DateUtils.addMillis(lastRequestTime, 1 * 1000);
		Date now = new Date();
		// accuracy safe enough or 1 second elapsed
		if (location.getAccuracy() < AppConfig.networkAccuracyLimitMeters || now.after(accuracyLimitDate)) {
			// Listening stops before the upload so that later fixes do not start another upload.
			locationManager.removeUpdates(this);
			uploadLocation(location, 0);
		}
	}

	public void uploadLocation(final Location location, final int attempt) {
		// With no current user, the put below throws and the catch only prints the error, so
		// nothing is saved.
		ParseUser user = ParseUser.getCurrentUser();
		try {

			user.put("location", new ParseGeoPoint((float) location.getLatitude(), (float) location.getLongitude()));

			// remember location accuracy
			user.put("locationAccuracy", location.getAccuracy());
			NetworkChecker networkChecker = new NetworkChecker();
			if (networkChecker.isConnected(this) == false) {
				// Attempt counts from 0, so there are at most 120 one-second offline retries
				// before giving up.
				if (attempt < 120) {
					new NetworkLocationRetryThread(this, attempt, location).start();
				} else {
					// Only a retry thread gets this far: the toast goes to the main thread.
					new Handler(Looper.getMainLooper()).post(new NoConnectionToastRunnable(this));
				}
			} else {
				user.saveInBackground(new NetworkLocationSaveCallback(this, attempt, location));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-fetches the current user after its location was saved.
	 */
	final void refreshUserTimestamp(int attempt) {
		ParseUser user = ParseUser.getCurrentUser();
		user.fetchInBackground(new NetworkLocationFetchCallback(this, attempt));
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void requestNetworkLocationIfStale() {
		try {
			Date now = new Date();
			ParseUser user = ParseUser.getCurrentUser();
			Date date = user.getDate("locationTimestamp");
			// Shifts the device time by the stored client-server time difference, which is 0 if
			// none is stored.
			now = new Date(now.getTime() + PreferenceHelper.getLong("keyPrefTimeDifferenceBetweenClientAndServerMs",
				0L, this));
			// A user never located has no timestamp: his location is due as well.
			if (date == null || now.after(DateUtils.addMillis(date, AppConfig.refreshIntervalSeconds * 1000))) {
				AppLog.log(logTag, "Starting Network Location Service");
				boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				// If the network provider is off, only a toast is shown, and the service is left
				// running without updates.
				if (networkEnabled) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
				} else {
					try {
						Toast.makeText(this, getString(R.string.gps_is_off), Toast.LENGTH_LONG).show();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			} else {
				AppLog.log(logTag, "Dont start Network Location Service because recent location is still good");
				// The stored location is still recent, so nothing is requested and the service
				// stops itself.
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
