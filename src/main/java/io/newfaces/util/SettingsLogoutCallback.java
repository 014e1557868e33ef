/*
 * Runs when the logout save from settings finishes and first dismisses the shared progress dialog.
 * On success it records a logout analytics event, stops both location alarms and notifications,
 * then marks the installation logged out. On failure it shows a no-connection dialog and stops
 * nothing.
 */
package io.newfaces.util;

import android.support.v4.app.FragmentActivity;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.service.NotificationService;

final class SettingsLogoutCallback implements SaveCallback {
    final FragmentActivity activity;

    SettingsLogoutCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        if (ProfileSettings.progressDialog != null) {
            ProfileSettings.progressDialog.dismiss();
        }

        if (e == null) {
            NewFacesApp.getInstance().sendEvent("user", "logout", "from_settings", null);

            // Background work is stopped before the installation is marked logged out.
            LocationUtils.stopLocationService(activity);
            LocationUtils.stopNetworkLocationService(activity);
            NotificationService.stopNotifications(activity);

            ProfileSettings.markInstallationLoggedOut(activity);
        } else {
            e.printStackTrace();
            DialogHelper.showInfoDialog(activity, activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection), false);
        }
    }
}
