/*
 * Waits one second, then re-runs the forced upload of the callback's location with the next
 * attempt number.
 */
package io.newfaces.service;

class LocationSaveRetryThread extends Thread {
    final LocationSaveCallback saveCallback;
    LocationSaveRetryThread(LocationSaveCallback saveCallback){
    	this.saveCallback = saveCallback;
    }
    
    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
			saveCallback.service.uploadLocation(saveCallback.location, saveCallback.attempt + 1, true);
        }
        catch (Exception ex) {	
        }
    }
}
