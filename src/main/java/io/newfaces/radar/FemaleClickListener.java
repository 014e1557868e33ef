/*
 * Tapping the female label checks the female box and unchecks male, but only after 30 days since
 * the last gender change; otherwise it shows an error toast.
 */
package io.newfaces.radar;

import android.view.View;

class FemaleClickListener implements View.OnClickListener {

	final ProfileFragment fragment;

	FemaleClickListener(ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		if (fragment.canChangeGender()) {
			fragment.femaleCheckBox.setChecked(true);
			fragment.updateFemaleCheck(true);
		} else {
			fragment.showGenderChangeError();
		}
	}

}
