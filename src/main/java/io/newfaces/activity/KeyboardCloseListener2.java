package io.newfaces.activity;

import android.util.Log;

import io.newfaces.layout.BackPressedListener;
import io.newfaces.layout.KeyboardAwareEditText;

class KeyboardCloseListener2 implements BackPressedListener {

	KeyboardCloseListener2(OperatorChatActivity activity) {
		this.activity = activity;
	}
	
	final OperatorChatActivity activity;

	@Override
	public void onBackPressed(KeyboardAwareEditText editText) {
		Log.d(OperatorChatActivity.TAG, "Keyboard close");
		activity.closeMenu(true);
	}
}
