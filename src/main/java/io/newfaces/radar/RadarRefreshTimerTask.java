package io.newfaces.radar;

import java.util.TimerTask;

public class RadarRefreshTimerTask extends TimerTask {
   final RadarFragment owner;

   public RadarRefreshTimerTask(RadarFragment owner) {
      this.owner = owner;
   }

   /**
    * Runs on the Timer's background thread, so it hands the refresh to the UI thread. If the
    * fragment is detached, getActivity() is null and that tick is skipped after the exception is
    * printed.
    */
   public void run() {
      try {
         owner.getActivity().runOnUiThread(new AutoRefreshRunnable(this));
         return;
      } catch (Exception exception) {
         exception.printStackTrace();
         return;
      }
   }
}
