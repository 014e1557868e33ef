/*
 * Start button handler with three outcomes. Once the free-pro check is done it opens dispatch.
 * Otherwise it first scrolls the intro to page 3, and a tap while on page 3 requests the location.
 */
package io.newfaces.activity;

import android.content.Intent;
import android.view.View;

class StartButtonClickListener implements View.OnClickListener {

	StartButtonClickListener(StartActivity activity) {
		this.activity = activity;
	}
	
	final StartActivity activity;

	@Override
	public void onClick(View v) {
		if (StartActivity.freeProChecked) {
			Intent i = new Intent(activity, DispatchActivity.class);
			activity.startActivity(i);
		} else if (activity.viewPager.getCurrentItem() != 3) {
			activity.viewPager.setCurrentItem(3);
		} else {
			activity.requestLocation();
		}
	}
}
