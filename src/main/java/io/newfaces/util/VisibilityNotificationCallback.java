/*
 * Finishes the save of isVisibilityNotificationEnabled, dismissing the shared progress dialog; on
 * success it starts or stops NotificationService, and on failure it restores the switch through
 * putBack and shows the no-connection dialog.
 */
package io.newfaces.util;

import android.content.Context;
import android.widget.Switch;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.service.NotificationService;

final class VisibilityNotificationCallback implements SaveCallback {
	
	final boolean enabled;
	
	final ParseUser user;
	
	final Context context;

	final Switch settingSwitch;

	VisibilityNotificationCallback(boolean enabled, ParseUser user,
			Context context, Switch settingSwitch) {
		this.enabled = enabled;
		this.user = user;
		this.context = context;
		this.settingSwitch = settingSwitch;
	}

	@Override
	public void done(ParseException e) {
		if(ProfileSettings.progressDialog != null) ProfileSettings.progressDialog.dismiss();
		if(e == null){
			AppLog.log(ProfileSettings.TAG, "Visibility Notifications changed");
			
			// Notifications are touched only while isVisibleNow holds (status 1 and visibleUntil
			// still ahead of server time); when the user is invisible, nothing is started or
			// stopped here.
			if (enabled) {
				if(ProfileSettings.isVisibleNow(user, context))
					NotificationService.startNotifications(context);
			} else {
				if(ProfileSettings.isVisibleNow(user, context))
					NotificationService.stopNotifications(context);	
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
