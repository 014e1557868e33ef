package io.newfaces.radar;

/**
 * Waits one second on a background thread, then retries the location check with the attempt count
 * raised by one.
 */
class LocationRetryThread extends Thread {

    final RadarFragment owner;
    final int attempt;
    final boolean forceRefresh;

    LocationRetryThread(RadarFragment owner, int attempt, boolean forceRefresh) {
        super();
        this.owner = owner;
        this.attempt = attempt;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        // An interrupt or error silently ends the retry chain.
        try {
            Thread.sleep(1000);
            owner.queryWhenLocated(attempt + 1, forceRefresh);
        } catch (Exception e) {
        }
    }
}
