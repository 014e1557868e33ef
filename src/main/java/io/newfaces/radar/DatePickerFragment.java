/*
 * Shows a platform date picker dialog that starts on a given date and reports the picked date to a
 * caller-supplied listener. newInstance stores the date in the fragment arguments and the listener
 * in a field. onCreateDialog then splits the date into year, month and day for the dialog.
 */
package io.newfaces.radar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener dateSetListener;

    public static DatePickerFragment newInstance(Date date,
                                                 DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(listener);

        Bundle args = new Bundle();
        args.putSerializable("dateKey", date);
        datePickerFragment.setArguments(args);

        return datePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Reads back the Date stored by newInstance under "dateKey".
        Date dateArg = (Date) getArguments().getSerializable("dateKey");
        int[] dateParts = getDateParts(dateArg);

        return new DatePickerDialog(getActivity(), dateSetListener, dateParts[0], dateParts[1], dateParts[2]);
    }

    private void setListener(DatePickerDialog.OnDateSetListener listener) {
        dateSetListener = listener;
    }

    private int[] getDateParts(Date date) {
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTime(date);

        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePickerDialog expects. A date in March gives 2,
        // passed through unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        return new int[]{year, month, day};
    }
}
