/*
 * Reports a radar banner click as an analytics event, tagged with the default locale's country
 * code, when the ad leaves the application.
 */
package io.newfaces.radar;

import com.google.android.gms.ads.AdListener;

import io.newfaces.main.NewFacesApp;

import java.util.Locale;

class RadarAdListener extends AdListener {
   final SetVisibilityFragment fragment;

   RadarAdListener(SetVisibilityFragment fragment) {
      this.fragment = fragment;
   }

   public void onAdLeftApplication() {
      super.onAdLeftApplication();
      NewFacesApp.getInstance().sendEvent("ads", "banner_radar_click", Locale.getDefault().getCountry(), null);
   }
}
