/*
 * Reports the outcome of the user save from markProfileSet: on success it logs and sends a
 * user/profile_update event for the user id, and on a first start it opens MainActivity and
 * finishes the calling activity; on failure it shows the no-connection dialog.
 */
package io.newfaces.util;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.activity.MainActivity;
import io.newfaces.main.NewFacesApp;

/**
 * Finishes the save started by markProfileSet; startMainActivity carries the
 * firstStart flag.
 */
final class NameChangeCallback implements SaveCallback {
	final String userId;
	
	final boolean startMainActivity;
	
	final Activity activity;

	NameChangeCallback(String userId, boolean startMainActivity,
			Activity activity) {
		this.userId = userId;
		this.startMainActivity = startMainActivity;
		this.activity = activity;
	}

	@Override
	public void done(ParseException e) {
		if(ProfileSettings.progressDialog != null) ProfileSettings.progressDialog.dismiss();
		
		if(e == null){
			AppLog.log(ProfileSettings.TAG, "Name changed");
			NewFacesApp.getInstance().sendEvent( "user", "profile_update", userId, null);
			// Finishing the activity after starting MainActivity takes the profile screen off the
			// back stack; when startMainActivity is false the user stays on the current screen.
			if(startMainActivity) {
				Intent i = new Intent(activity, MainActivity.class);
				activity.startActivity(i);
				activity.finish();
		    }
		} else {
			// The progress dialog is dismissed again here, as above.
			if(ProfileSettings.progressDialog != null) ProfileSettings.progressDialog.dismiss();
			
			try {
				DialogHelper.showInfoDialog(activity, activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection), false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
}
