package io.newfaces.util;

import android.content.Context;
import android.widget.Switch;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.service.NotificationService;

/**
 * Finishes a change to "isVisibilityNotificationEnabled", starting or stopping NotificationService
 * only while the user is visible now.
 */
final class VisibilityNotificationCallback implements SaveCallback {
	
	final boolean visible;
	
	final ParseUser user;
	
	final Context context;

	final Switch switch1;

	VisibilityNotificationCallback(boolean visible, ParseUser user,
			Context context, Switch switch1) {
		this.visible = visible;
		this.user = user;
		this.context = context;
		this.switch1 = switch1;
	}

	@Override
	public void done(ParseException e) {
		if(ProfileSettings.progressDialog != null) ProfileSettings.progressDialog.dismiss();
		if(e == null){
			AppLog.log(ProfileSettings.TAG, "Visibility Notifications changed");
			
			// While the user is not visible, neither branch touches the service, so the new
			// setting only matters for the next visible period.
			if (visible) {
				if(ProfileSettings.isVisibleNow(user, context))
					NotificationService.startNotifications(context);
			} else {
				if(ProfileSettings.isVisibleNow(user, context))
					NotificationService.stopNotifications(context);	
			}
		} else {
			try {
				// Reverts the switch because the server did not store the change.
				ProfileSettings.putBack(switch1, !visible);
				DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

}
