/*
 * Waits one second, then uploads the callback's location again with the next attempt number, which
 * counts toward the limit of 120.
 */
package io.newfaces.service;

class NetworkLocationSaveRetryThread extends Thread {
    final NetworkLocationSaveCallback saveCallback;
    NetworkLocationSaveRetryThread(NetworkLocationSaveCallback saveCallback){
    	this.saveCallback = saveCallback;
    }
    
    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
			saveCallback.service.uploadLocation(saveCallback.location, saveCallback.attempt + 1);
        }
        catch (Exception ex) {	
        }
    }
}
