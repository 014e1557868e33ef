/*
 * Opens the birthday date picker only during first start, seeded with the birthday chosen so far
 * or, if none, a date 18 years before now; after first start each tap only shows a toast that the
 * birth date can't be edited.
 */
package io.newfaces.radar;

import android.view.View;
import android.widget.Toast;

import io.newfaces.R;
import io.newfaces.util.DateUtils;

import java.util.Date;

class BirthdayClickListener implements View.OnClickListener {

	final ProfileFragment fragment;

	BirthdayClickListener(ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		if (ProfileFragment.isFirstStart()) {
			if (fragment.birthday != null) {
				fragment.showDatePicker(fragment.birthday);
			} else {
				Date now = new Date();
				Date eighteenYears = DateUtils.addYears(now, -18);
				fragment.showDatePicker(eighteenYears);
			}
		} else {
			Toast.makeText(
					fragment.getActivity(),
					fragment.getString(R.string.profile_date_of_birth_not_editable),
					Toast.LENGTH_SHORT).show();
		}
	}

}
