/*
 * Receives the result of the password-reset request started in
 * ProfileFragment.requestPasswordReset. It logs the outcome under the fragment's tag and reports
 * it to the user in an info dialog.
 */
package io.newfaces.radar;

import com.parse.ParseException;
import com.parse.RequestPasswordResetCallback;

import io.newfaces.R;
import io.newfaces.util.AppLog;
import io.newfaces.util.DialogHelper;

class PasswordResetCallback implements RequestPasswordResetCallback {

	final ProfileFragment fragment;
	
	PasswordResetCallback(ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * On success the user sees a confirmation, on failure the no-connection message.
	 */
	@Override
	public void done(ParseException e) {

		if (e == null) {
			AppLog.log(ProfileFragment.TAG, "Password email sent");
			DialogHelper
					.showInfoDialog(
							fragment.getActivity(),
							fragment.getString(R.string.dialog_title_info),
							fragment.getString(R.string.dialog_password_sent),
							false);

		} else {
			// Every failure gets the same no-connection message, whatever its cause, so the
			// printed stack trace is the only record of the actual error.
			AppLog.log(ProfileFragment.TAG, "Password email error ");
			e.printStackTrace();
			DialogHelper.showInfoDialog(fragment.getActivity(), fragment.getString(R.string.dialog_title_info),
					fragment.getString(R.string.dialog_message_no_connection), false);
		}
	}

}
