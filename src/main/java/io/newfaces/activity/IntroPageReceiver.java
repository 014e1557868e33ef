/*
 * Broadcast receiver that passes the page position of an intro-page-scrolled broadcast to the
 * start screen so the button label follows the page. A missing position defaults to 0.
 */
package io.newfaces.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IntroPageReceiver extends BroadcastReceiver {
	
	IntroPageReceiver(StartActivity activity) {
		this.activity = activity;
	}
	
	final StartActivity activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("actionTypeIntroScreenScrolledPage")) {
			activity.updateButtonText(intent.getIntExtra("position", 0));
		}
	}
}
