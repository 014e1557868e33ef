/*
 * Handles the result of saving notification settings, holding the requested values together with
 * the switch and seek bar they came from. It dismisses the shared progress dialog first in either
 * case. On success it starts or stops network location polling; on failure it puts both controls
 * back to their earlier state and shows a no-connection dialog.
 */
package io.newfaces.util;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.Switch;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

final class NotificationSettingsCallback implements SaveCallback {
    final boolean notificationsEnabled;
    final int numberNewFacesNotifications;
    final Context context;
    final boolean favoriteNotificationsEnabled;
    final Switch notificationSwitch;
    final SeekBar progressBar;
    /**
     * The seek bar value from before the change, restored when the save fails.
     */
    final int previousProgress;

    NotificationSettingsCallback(boolean notificationsEnabled, int numberNewFacesNotifications, Context context, boolean favoriteNotificationsEnabled, Switch notificationSwitch, SeekBar progressBar, int previousProgress) {
        this.notificationsEnabled = notificationsEnabled;
        this.numberNewFacesNotifications = numberNewFacesNotifications;
        this.context = context;
        this.favoriteNotificationsEnabled = favoriteNotificationsEnabled;
        this.notificationSwitch = notificationSwitch;
        this.progressBar = progressBar;
        this.previousProgress = previousProgress;
    }

    @Override
    public void done(ParseException e) {
        if (ProfileSettings.progressDialog != null) {
            ProfileSettings.progressDialog.dismiss();
        }

        if (e == null) {
            AppLog.log(ProfileSettings.TAG, "NewFaces Notifications changed");
            // Network location polling runs only while notifications are on for at least one face,
            // or stops once favourite notifications are off too.
            if(notificationsEnabled && numberNewFacesNotifications > 0) {
                LocationUtils.startNetworkLocationService(context);
            }
            else if(!favoriteNotificationsEnabled) {
                LocationUtils.stopNetworkLocationService(context);
            }
        }
        else {
            try {
                // The switch goes back to the opposite of the requested state. Any exception while
                // restoring the controls or showing the dialog is printed and dropped.
                ProfileSettings.putBack(notificationSwitch, !notificationsEnabled);
                progressBar.setProgress(previousProgress);
                DialogHelper.showInfoDialog(context, context.getString(R.string.dialog_title_info), context.getString(R.string.dialog_message_no_connection), false);
            }
            catch(Exception excp) {
                excp.printStackTrace();
            }
        }
    }
}
