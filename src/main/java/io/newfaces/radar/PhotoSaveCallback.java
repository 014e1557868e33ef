/*
 * Runs as the first stage of the picture upload. Once the image file is saved, it is put in the
 * user's "picture" field and the user is saved in turn, with UserSaveCallback finishing the flow.
 * The fragment, user and file kept here are read back by that callback.
 */
package io.newfaces.radar;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.util.DialogHelper;

class PhotoSaveCallback implements SaveCallback {

	final ProfileFragment fragment;

	final ParseUser user;

	final ParseFile file;

	PhotoSaveCallback(ProfileFragment fragment, ParseUser user,
			ParseFile file) {
		super();
		this.fragment = fragment;
		this.user = user;
		this.file = file;
	}

	@Override
	public void done(final ParseException e) {

		if (e == null) {

			// attach the uploaded file to the user
			user.put("picture", file);

			// save the user
			user.saveInBackground(new UserSaveCallback(PhotoSaveCallback.this));

		} else {
			// The progress dialog opened in uploadPicture is closed here only on failure; on
			// success UserSaveCallback closes it.
			ProfileFragment.progressDialog.dismiss();
			e.printStackTrace();
			// Any exception from showing the dialog is caught and logged, so it does not propagate
			// out of the callback.
			try {
				DialogHelper
						.showInfoDialog(
								fragment.getActivity(),
								fragment.getString(R.string.dialog_title_info),
								fragment.getString(R.string.dialog_message_no_connection),
								false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
