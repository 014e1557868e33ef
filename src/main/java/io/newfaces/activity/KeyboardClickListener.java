/*
 * Click handler for the chat input that treats a tap as the keyboard opening and hides the ad.
 */
package io.newfaces.activity;

import android.util.Log;
import android.view.View;

class KeyboardClickListener implements View.OnClickListener {
	
	KeyboardClickListener(OperatorChatActivity activity) {
		this.activity = activity;
	}
	
	final OperatorChatActivity activity;

	@Override
	public void onClick(View v) {
		Log.d(OperatorChatActivity.TAG, "Keyboard open");
		activity.setAdVisibility(false);
	}
}
