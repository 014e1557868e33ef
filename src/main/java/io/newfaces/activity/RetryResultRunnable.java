/*
 * Delayed retry that repeats the free-pro check for the same location, passing the callback's
 * retry count plus one.
 */
package io.newfaces.activity;

class RetryResultRunnable implements Runnable {

	RetryResultRunnable(FreeProResultCallback callback) {
		this.callback = callback;
	}

	final FreeProResultCallback callback;

	@Override
	public void run() {
		int count = callback.retryCount + 1;
		callback.activity.checkFreePro(callback.location, count);
	}
}
