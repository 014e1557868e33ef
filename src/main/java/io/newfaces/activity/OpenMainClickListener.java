/*
 * Click handler that opens the main activity. The intent is built from the fragment's host
 * activity but started through the fragment itself.
 */
package io.newfaces.activity;

import android.content.Intent;
import android.view.View;

class OpenMainClickListener implements View.OnClickListener {

	OpenMainClickListener(ShareYourFaceFragment shareYourFaceFragment) {
		this.fragment = shareYourFaceFragment;
	}

	final ShareYourFaceFragment fragment;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), MainActivity.class);

		fragment.startActivity(intent);
	}
}
