/*
 * Saves the visibility notification switch for the current user through ProfileSettings. It then
 * logs a usage event tagged with the user's object id, with value 1 when turned on and 0 when
 * turned off.
 */
package io.newfaces.radar;

import android.widget.CompoundButton;

import io.newfaces.main.NewFacesApp;
import io.newfaces.util.ProfileSettings;

class VisibilityNotificationCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment owner;

    VisibilityNotificationCheckedListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is handed over with its new state. On the next resume, loadSettings restores
        // it from ProfileSettings.isVisibilityNotificationEnabled.
        if (isChecked) {
            ProfileSettings.setVisibilityNotificationEnabled(
                owner.user, owner.getActivity(), true, owner.visibilityNotificationSwitch
            );
            NewFacesApp.getInstance().sendEvent("usage", "visibility_notification_changed", owner.user.getObjectId(), 1L);
        } else {
            ProfileSettings.setVisibilityNotificationEnabled(
                owner.user, owner.getActivity(), false, owner.visibilityNotificationSwitch
            );
            NewFacesApp.getInstance().sendEvent("usage", "visibility_notification_changed", owner.user.getObjectId(), 0L);
        }
    }
}
