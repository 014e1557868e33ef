/*
 * Posted to the UI thread by RadarRefreshTimerTask on each tick; it logs an auto-refresh usage
 * event, then asks the owning RadarFragment to refresh with false.
 */
package io.newfaces.radar;

import io.newfaces.main.NewFacesApp;

class AutoRefreshRunnable implements Runnable {
   final RadarRefreshTimerTask timerTask;

   AutoRefreshRunnable(RadarRefreshTimerTask timerTask) {
      this.timerTask = timerTask;
   }

   public void run() {
      NewFacesApp.getInstance().sendEvent("usage", "radar_auto_refreshed", null, null);
      timerTask.owner.refresh(false);
   }
}
