/*
 * Handles the reply of the changeVisibility cloud function started by
 * ProfileSettings.changeVisibility. The reply is read as a map whose resultCode picks the path: 1
 * mirrors the new status into the local user and restarts location and notification work, 2 logs
 * the server message, and any other code does nothing beyond dismissing the dialog.
 */
package io.newfaces.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.service.NotificationService;

import java.util.Date;
import java.util.Map;

final class VisibilityChangeCallback implements FunctionCallback<Object> {

	final Context context;

	final int visibilityStatus;

	VisibilityChangeCallback(Context context, int visibilityStatus) {
		this.context = context;
		this.visibilityStatus = visibilityStatus;
	}

	@Override
	public void done(final Object value, ParseException e) {
		handleResult((Map<String, Object>) value, e);
	}
	
	

	public void handleResult(Map<String, Object> params, ParseException e) {
		if(ProfileSettings.progressDialog != null) 
			ProfileSettings.progressDialog.dismiss();

		if(e == null){
			final int resultCode = (Integer) params.get("resultCode");
			switch (resultCode) {
			case 1:
				AppLog.log(ProfileSettings.TAG, "OK - visibility changed");
				// The location service is stopped on every successful change; for status 1 it is
				// started again below, and for 0 it stays stopped.
				LocationUtils.stopLocationService(context);
				
				// put changes only the local user object; nothing is saved here.
				ParseUser.getCurrentUser().put("currentStatus", visibilityStatus);
				
				if(visibilityStatus == 1){
					Date visibleUntil = (Date) params.get("visibleUntil");
					ParseUser.getCurrentUser().put("visibleUntil", visibleUntil);
					
					LocationUtils.startLocationService(context);
					NotificationService.startNotifications(context);
					Intent intent = new Intent("actionTypeVisibilityChangedToOn");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					
					// Turns on new-faces notifications with a count of 1 when the user becomes
					// visible and no count is stored yet.
					ProfileSettings.initNewFacesNotifications(context);
				} else {
					Intent intent = new Intent("actionTypeVisibilityChangedToOff");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					NotificationService.stopNotifications(context);
				}
					
				break;
			case 2:
				AppLog.log(ProfileSettings.TAG, "Error: Response Message: " + params.get("errorMsg").toString());
			break;
			}
		} else {
			try {
				DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}	
	}
}
