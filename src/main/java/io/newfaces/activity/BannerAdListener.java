/*
 * Ad listener that sends an analytics event each time a banner ad takes the user out of the app.
 */
package io.newfaces.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

import io.newfaces.main.NewFacesApp;

import java.util.Locale;

class BannerAdListener extends AdListener {

	BannerAdListener(Activity activity) {
		this.activity = activity;
	}
	
	final Activity activity;

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		// The label is the device locale's country code, so clicks can be counted per country, and
		// no value is sent.
		NewFacesApp.getInstance().sendEvent("ads", "banner_chat_click", Locale.getDefault().getCountry(), null);
	}
}
