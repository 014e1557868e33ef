/*
 * Runs on the UI thread for each timer tick, logs an analytics event and asks for a non-forced
 * refresh, so the fragment's visibility, timing and scroll checks still apply.
 */
package io.newfaces.radar;

import io.newfaces.main.NewFacesApp;

class RefreshTimerRunnable implements Runnable {

    final RefreshTimerTask task;

    RefreshTimerRunnable(RefreshTimerTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        NewFacesApp.getInstance().sendEvent("usage", "favorites_auto_refreshed", null, null);
        task.owner.refreshFavorites(false);
    }
}
