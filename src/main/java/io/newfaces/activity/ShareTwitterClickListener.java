/*
 * Click handler attached to a share button on the share screen; its onClick body is empty.
 */
package io.newfaces.activity;

import android.view.View;

class ShareTwitterClickListener implements View.OnClickListener {

	ShareTwitterClickListener(ShareYourFaceFragment fragment) {
		this.fragment = fragment;
	}
	
	final ShareYourFaceFragment fragment;

	@Override
	public void onClick(View v) {
	}
}
