/*
 * Upgrade button handler that sends an analytics event with the current user's id and then starts
 * the purchase flow through the fragment.
 */
package io.newfaces.activity;

import android.view.View;

import com.parse.ParseUser;

import io.newfaces.main.NewFacesApp;

class SubscribeButtonClickListener implements View.OnClickListener {

	SubscribeButtonClickListener(UpgradeToProFragment fragment) {
		this.fragment = fragment;
	}
	
	final UpgradeToProFragment fragment;

	@Override
	public void onClick(View v) {
		NewFacesApp.getInstance().sendEvent("upselling", "subscribe_to_pro_button_clicked", ParseUser.getCurrentUser().getObjectId(), Long.valueOf(0L));
		fragment.startPurchase();
	}
}
