package io.newfaces.radar;

/**
 * Posted one second ahead on the main thread, where the retry touches views; retries the location
 * check with the attempt count raised by one.
 */
class LocationRetryRunnable implements Runnable {

    final RadarFragment owner;
    final int attempt;
    final boolean forceRefresh;

    LocationRetryRunnable(RadarFragment owner, int attempt, boolean forceRefresh) {
        this.owner = owner;
        this.attempt = attempt;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        // An error silently ends the retry chain.
        try {
            // The raised count lets the owner limit tries; a runnable built with attempt 2 queries
            // with attempt 3.
            owner.queryWhenLocated(attempt + 1, forceRefresh);
        } catch (Exception e) {
        }
    }
}
