/*
 * Runnable that sets the start button's label for the given intro page: page 3 gets the free-pro
 * label and every other page gets the signup label.
 */
package io.newfaces.activity;

import io.newfaces.R;

class ButtonTextUpdater implements Runnable {
	
	ButtonTextUpdater(StartActivity activity, int page) {
		this.activity = activity;
		this.page = page;
	}

	final StartActivity activity;
	final int page;

	@Override
	public void run() {
		if (page == 3) {
			activity.startSignupButton.setText(activity.getString(R.string.start_button_free_pro));
		} else {
			activity.startSignupButton.setText(activity.getString(R.string.start_button_signup));
		}
	}
}
