/*
 * Finishes the picture upload after the user record holding the new picture is saved. It closes
 * the shared progress dialog and then either reloads the profile thumbnail or shows the
 * no-connection message.
 */
package io.newfaces.radar;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.util.AppLog;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.ProfileSettings;

class UserSaveCallback implements SaveCallback {

	final PhotoSaveCallback parentCallback;

	UserSaveCallback(PhotoSaveCallback parentCallback) {
		super();
		this.parentCallback = parentCallback;
	}

	@Override
	public void done(ParseException e) {
		// The dialog is dismissed before the result is checked, so it closes on success and on
		// failure alike.
		ProfileFragment.progressDialog.dismiss();
		if (e == null) {
			AppLog.log(ProfileFragment.TAG, "image uploaded successfully");
			// The user and fragment are read through the PhotoSaveCallback that created this
			// callback.
			ProfileSettings
					.loadProfileThumbnail(parentCallback.user, parentCallback.fragment.getActivity(),
							parentCallback.fragment.profilePicture);
		} else {
			e.printStackTrace();
			try {
				DialogHelper
						.showInfoDialog(
								parentCallback.fragment.getActivity(),
								parentCallback.fragment.getString(R.string.dialog_title_info),
								parentCallback.fragment.getString(R.string.dialog_message_no_connection),
								false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
