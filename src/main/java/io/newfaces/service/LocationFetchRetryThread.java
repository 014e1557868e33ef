/*
 * Retries the user fetch for a LocationFetchCallback. After a one-second pause it calls
 * refreshUserTimestamp with the next attempt number, so the callback's limit of 120 still applies.
 */
package io.newfaces.service;

class LocationFetchRetryThread extends Thread {
    final LocationFetchCallback fetchCallback;
    LocationFetchRetryThread(LocationFetchCallback fetchCallback){
    	this.fetchCallback = fetchCallback;
    }
    
    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
			fetchCallback.service.refreshUserTimestamp(fetchCallback.attempt + 1);
        }
        catch (Exception ex) {	
        }
        finally{
			fetchCallback.service.stopSelf();
        }
    }
}
