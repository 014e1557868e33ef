/*
 * Retries an upload that found no network. After one second it calls uploadLocation again with
 * attempt plus one and force set, so the retry skips the staleness check.
 */
package io.newfaces.service;

import android.location.Location;

class LocationRetryThread extends Thread {
    final int attempt;
    final Location location;
	final LocationService service;
	
	LocationRetryThread(LocationService service, int attempt, Location location){
		this.service = service;
		this.attempt = attempt;
		this.location = location;
	}
	
    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
			service.uploadLocation(location, attempt + 1, true);
        }
        catch (Exception ex) {	
        }
    }
}
