/*
 * Finishes the save of the device notification setting: it dismisses the shared progress dialog,
 * only logs on success, and on failure flips the switch back and shows the no-connection dialog.
 */
package io.newfaces.util;

import android.content.Context;
import android.widget.Switch;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

final class DeviceNotificationCallback implements SaveCallback {
	
	final Switch settingSwitch;
	
	final boolean enabled;
	
	final Context context;

	DeviceNotificationCallback(Switch settingSwitch, boolean enabled, Context context) {
		this.settingSwitch = settingSwitch;
		this.enabled = enabled;
		this.context = context;
	}

	@Override
	public void done(ParseException e) {
		if(ProfileSettings.progressDialog != null) ProfileSettings.progressDialog.dismiss();
		if(e == null){
			AppLog.log(ProfileSettings.TAG, "Notifications changed");
		} else {
			try {
				// enabled is the value that failed to save, so !enabled is the state the switch
				// had before the user toggled it.
				ProfileSettings.putBack(settingSwitch, !enabled);
				DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
