/*
 * Retries an upload that found the device offline. It sleeps one second, then calls
 * NetworkLocationService.uploadLocation with the same location and attempt plus one.
 */
package io.newfaces.service;

import android.location.Location;

class NetworkLocationRetryThread extends Thread {
    final int attempt;
    final Location location;
	final NetworkLocationService service;
	
	NetworkLocationRetryThread(NetworkLocationService service, int attempt, Location location){
		this.service = service;
		this.attempt = attempt;
		this.location = location;
	}
	
    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
			service.uploadLocation(location, attempt + 1);
        }
        catch (Exception ex) {	
        }
    }
}
