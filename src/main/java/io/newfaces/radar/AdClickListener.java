/*
 * Reports an analytics event, labelled with the device's country code, when a radar banner ad
 * click takes the user out of the app.
 */
package io.newfaces.radar;

import com.google.android.gms.ads.AdListener;

import io.newfaces.main.NewFacesApp;

import java.util.Locale;

class AdClickListener extends AdListener {

    final RadarFragment owner;

    AdClickListener(RadarFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        NewFacesApp.getInstance().sendEvent("ads", "banner_radar_click", Locale.getDefault().getCountry(), null);
    }
}
