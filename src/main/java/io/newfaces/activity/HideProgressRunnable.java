/*
 * Runnable, run on the UI thread, that hides the chat screen's static progress bar while keeping
 * its space in the layout.
 */
package io.newfaces.activity;

import android.view.View;

class HideProgressRunnable implements Runnable {

	HideProgressRunnable(PartnerUserCallback callback) {
		this.callback = callback;
	}
	
	final PartnerUserCallback callback;

	@Override
	public void run() {
		ChatActivity.chatProgressBar.setVisibility(View.INVISIBLE);
	}
}
