/*
 * Send button handler that passes every click to the operator chat activity's sendMessage.
 */
package io.newfaces.activity;

import android.view.View;

class SendClickListener implements View.OnClickListener {

	SendClickListener(OperatorChatActivity activity) {
		this.activity = activity;
	}
	
	final OperatorChatActivity activity;

	@Override
	public void onClick(View view) {
		activity.sendMessage();
	}
}
