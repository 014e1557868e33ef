/*
 * Click handler that leaves the operator chat through the activity's exitToMain, ignoring which
 * view was clicked.
 */
package io.newfaces.activity;

import android.view.View;

class QuestionClickListener implements View.OnClickListener {
	
	QuestionClickListener(OperatorChatActivity activity) {
		this.activity = activity;
	}
	
	final OperatorChatActivity activity;

	@Override
	public void onClick(View v) {
		activity.exitToMain();
	}
}
