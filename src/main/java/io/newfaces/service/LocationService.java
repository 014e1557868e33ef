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
import io.newfaces.util.LocationUtils;
import io.newfaces.util.AppLog;
import io.newfaces.util.DateUtils;
import io.newfaces.util.NetworkChecker;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;

import java.util.Date;

/**
 * Gets a location fix from GPS and network providers, caches the best one in preferences, and
 * uploads it to the current user when accurate enough.
 */
public class LocationService extends Service implements LocationListener {

	final static String logTag = LocationService.class.getName();
	private LocationManager locationManager;
	/**
	 * Accuracy in metres a fix must beat to be cached; it shrinks to each better fix.
	 */
	private int accuracyThreshold = 2000;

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
		
		// update location if user is visible
		accuracyThreshold = 2000;
		
		// A visible-now check only applies to a logged-in user; with no user, updates still run.
		if (shouldSkipLocationUpdates()) {
			LocationUtils.stopLocationService(this);
			stopSelf();
		} else {
			requestProviderUpdates();
		}
		
		// Sticky so the system restarts the service if it is killed while waiting for a fix.
		return START_STICKY;
	}
	
	private boolean shouldSkipLocationUpdates() {
		ParseUser user = ParseUser.getCurrentUser();
		// True only for a logged-in user who is not visible now.
		return user != null && ProfileSettings.isVisibleNow(user, this) == false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null) return;

		// remember the most accurate fix so far
		if (location.getAccuracy() < accuracyThreshold) {
			PreferenceHelper.putFloat("keyPrefLocationLat", (float) location.getLatitude(), this);
			PreferenceHelper.putFloat("keyPrefLocationLon", (float) location.getLongitude(), this);
			PreferenceHelper.putInt("keyPrefLocationAccuracy", (int) location.getAccuracy(), this);
			PreferenceHelper.putLong("keyPrefLocationTimestamp", System.currentTimeMillis(), this);
			PreferenceHelper.putBoolean("keyPrefCouldGetLocation", true, this);
			accuracyThreshold = (int)location.getAccuracy();
		}
		
		// upload only once the fix is accurate enough
		if(location.getAccuracy() < AppConfig.gpsAccuracyLimitMeters){
			locationManager.removeUpdates(this);
			uploadLocation(location, 0, false);
		}
	}

	/**
	 * Sets the user's location and accuracy if forced or stale, then saves; offline it retries
	 * once a second up to 120 attempts before giving up and stopping the service.
	 */
	final void uploadLocation(final Location location, final int attempt, boolean force) {
		ParseUser user = ParseUser.getCurrentUser();
		// Without a logged-in user nothing is uploaded and the service keeps running.
		if (user == null) return;
		
		try {
			
			// save the location if forced or if the stored one is stale
			float lat = (float) location.getLatitude();
			float lon = (float) location.getLongitude();
			ParseGeoPoint point = new ParseGeoPoint(lat, lon);
			// Retries pass force, so a retry is not skipped by the staleness check that let the
			// first try through.
			if( force || isLocationStale(point)){
				user.put("location", point);
				
				// remember location accuracy
				user.put("locationAccuracy", location.getAccuracy());
				NetworkChecker networkChecker = new NetworkChecker();
				if (networkChecker.isConnected(this) == false) {
					if (attempt < 120) {
						new LocationRetryThread(this, attempt, location).start();
					} else {
						// Only a retry thread gets this far: the toast goes to the main thread.
						new Handler(Looper.getMainLooper()).post(new NoConnectionToastRunnable(this));
					}
				} else {
					user.saveInBackground(new LocationSaveCallback(this, attempt, location));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Location taken from current user his Parse instance
	 * @param location
	 * @return true if there is no stored timestamp, the difference between stored location and parameter location exceeds
	 * AppConfig.locationChangeKm or the time since current user's locationTimestamp exceeds AppConfig.locationMaxAgeMs, otherwise
	 * false
	 */
	private boolean isLocationStale(ParseGeoPoint location){
		final ParseUser user = ParseUser.getCurrentUser();
		Date lastUpdate = user.getDate("locationTimestamp");	
		boolean shouldRenew = false;
		if(lastUpdate != null)
		{
			// compute difference with current location
			ParseGeoPoint currentLocation = user.getParseGeoPoint("location");
			double distance = currentLocation.distanceInKilometersTo(location);
			if(distance > AppConfig.locationChangeKm){
				shouldRenew = true;
			}else{
				// location unchanged, check the age of the stored timestamp
				long millisPassed = DateUtils.millisBetween(new Date(), lastUpdate);
				if( millisPassed > AppConfig.locationMaxAgeMs){
					shouldRenew = true;
				}
			}
		}else{
			shouldRenew = true;
		}
		AppLog.log(logTag, "Should renew location: " + shouldRenew);
		return shouldRenew;
	}
	
	/**
	 * Re-fetches the current user after its location was saved.
	 * @param attempt
	 */
	final void refreshUserTimestamp(int attempt) {
		ParseUser user = ParseUser.getCurrentUser();
		user.fetchInBackground(new LocationFetchCallback(this, attempt));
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

	/**
	 * Listens on both GPS and network when enabled; a disabled GPS only shows a toast and the
	 * network provider is still tried.
	 */
	private void requestProviderUpdates() {
		try {
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (gpsEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			} else {
				try {
					Toast.makeText(this, getString(R.string.gps_is_off), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (networkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
