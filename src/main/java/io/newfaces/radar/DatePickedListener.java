/*
 * Stores the date picked in the dialog as the fragment's birthday and shows it formatted in the
 * birthday field.
 */
package io.newfaces.radar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import io.newfaces.util.DateUtils;

import java.util.Date;
import java.util.Locale;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {

	final ProfileFragment fragment;

	DatePickedListener(ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// The year goes to createDate as an offset from 1900, so 1990 becomes 90; the picker's
		// 0-based month is passed unchanged.
		int year_epoch = year - 1900;

		fragment.birthday = DateUtils.createDate(dayOfMonth,
				monthOfYear, year_epoch);

		fragment.birthdayEdit.setText(DateUtils.formatDayMonthYear(fragment.birthday,
				Locale.US));

	}

}
