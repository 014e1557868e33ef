/*
 * Retries the location query with the failed callback's retry count increased by one, so the cap
 * of 10 still applies.
 */
package io.newfaces.activity;

class MainFetchRetryRunnable implements Runnable {
  final MainFetchCallback parent;

  MainFetchRetryRunnable(MainFetchCallback parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    int newRetryCount = parent.retryCount;
    newRetryCount++;
    parent.activity.queryFirstUserLocation(newRetryCount);
  }
}
