/*
 * Focus handler that hides the ad when the chat input gains focus. Losing focus does nothing;
 * showing the ad again is left to the keyboard close listener.
 */
package io.newfaces.activity;

import android.util.Log;
import android.view.View;

class KeyboardFocusListener implements View.OnFocusChangeListener {
	
	KeyboardFocusListener(OperatorChatActivity activity) {
		this.activity = activity;
	}
	
	final OperatorChatActivity activity;
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			Log.d(OperatorChatActivity.TAG, "Keyboard open");
			activity.setAdVisibility(false);
		}
	}
}
