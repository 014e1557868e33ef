/*
 * Handles the result of saving favoritePushNotificationsEnabled: on success it starts or stops the
 * network location service, and on failure it restores the switch through putBack and reports no
 * connection.
 */
package io.newfaces.util;

import android.content.Context;
import android.widget.Switch;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.newfaces.R;

/**
 * Finishes the save of the favorite push setting and keeps LocationUtils's push state in line with
 * it.
 */
final class FavoriteNotificationCallback implements SaveCallback {
	
	final boolean enabled;
	
	final Context context;
	
	final ParseUser user;

	final Switch settingSwitch;

	FavoriteNotificationCallback(boolean enabled, Context context,
			ParseUser user, Switch settingSwitch) {
		this.enabled = enabled;
		this.context = context;
		this.user = user;
		this.settingSwitch = settingSwitch;
	}

	@Override
	public void done(ParseException e) {
		if(ProfileSettings.progressDialog != null) ProfileSettings.progressDialog.dismiss();
		
		if(e == null){
			AppLog.log(ProfileSettings.TAG, "Favorite Notifications changed");
			
			// Turning favorites off stops the network location service only if new-faces pushes
			// don't still need it: with newFacesPushNotificationsEnabled true and a count above 0,
			// e.g. 1, nothing is stopped; with the flag false or a count of 0 it stops.
			if (enabled) {
				LocationUtils.startNetworkLocationService(context);
			} else {
				 if(user.getBoolean("newFacesPushNotificationsEnabled") && user.getInt("numberNewFacesNotifications") > 0)
					;
				 else {
					 LocationUtils.stopNetworkLocationService(context);
				 }
			}
			
		} else {
			try {
				ProfileSettings.putBack(settingSwitch, !enabled);
				DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
