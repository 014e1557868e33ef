/*
 * A deferred call back into RadarFragment.showFragment with the same fragment and the attempt
 * number raised by one, so each retry carries a higher count.
 */
package io.newfaces.radar;

import android.support.v4.app.Fragment;

class FragmentRetry implements Runnable {
   final RadarFragment radarFragment;
   final int attempt;
   final Fragment fragment;

   FragmentRetry(RadarFragment radarFragment, int attempt, Fragment fragment) {
      this.radarFragment = radarFragment;
      this.attempt = attempt;
      this.fragment = fragment;
   }

   public void run() {
      radarFragment.showFragment(fragment, 1 + attempt);
   }
}
