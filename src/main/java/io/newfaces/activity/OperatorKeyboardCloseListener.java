/*
 * Back-press listener for the keyboard-aware chat input. Back while typing is taken as the
 * keyboard closing, so the ad is shown again, undoing the hide done on click or focus.
 */
package io.newfaces.activity;

import android.util.Log;

import io.newfaces.layout.BackPressedListener;
import io.newfaces.layout.KeyboardAwareEditText;

class OperatorKeyboardCloseListener implements BackPressedListener {

	OperatorKeyboardCloseListener(OperatorChatActivity activity) {
		this.activity = activity;
	}
	
	final OperatorChatActivity activity;

	@Override
	public void onBackPressed(KeyboardAwareEditText editText) {
		Log.d(OperatorChatActivity.TAG, "Keyboard close");
		activity.setAdVisibility(true);
	}
}
