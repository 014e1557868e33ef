/*
 * After a one-second pause, asks NetworkLocationService to fetch the current user again with the
 * next attempt number. That number counts toward the callback's limit of 120.
 */
package io.newfaces.service;

class NetworkLocationFetchRetryThread extends Thread {
    final NetworkLocationFetchCallback fetchCallback;
    NetworkLocationFetchRetryThread(NetworkLocationFetchCallback fetchCallback){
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
