/*
 * Finishes the save of the hideBlockedUsers setting: it dismisses the shared progress dialog, logs
 * on success, and on failure puts the switch back to !hidden and shows the no-connection dialog.
 */
package io.newfaces.util;

import android.content.Context;
import android.widget.Switch;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

final class HideBlockedCallback implements SaveCallback {
	
	final Switch settingSwitch;
	
	final boolean hidden;
	
	final Context context;

	HideBlockedCallback(Switch settingSwitch, boolean hidden, Context context) {
		this.settingSwitch = settingSwitch;
		this.hidden = hidden;
		this.context = context;
	}

	@Override
	public void done(ParseException e) {
		if(ProfileSettings.progressDialog != null) ProfileSettings.progressDialog.dismiss();
		if(e == null){
			AppLog.log(ProfileSettings.TAG, "Hide Blocked Users changed");
		} else {
			try {
				// putBack sets puttingBack, so setHideBlockedUsers returns early instead of saving
				// the reverted value.
				ProfileSettings.putBack(settingSwitch, !hidden);
				DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
