/*
 * Handles the toolbar navigation click by handing it to the host activity's back handling, as if
 * Back were pressed.
 */
package io.newfaces.activity;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {

	BackButtonClickListener(UpgradeToProFragment fragment) {
		this.fragment = fragment;
	}
	
	final UpgradeToProFragment fragment;

	@Override
	public void onClick(View v) {
		fragment.getActivity().onBackPressed();
	}
}
