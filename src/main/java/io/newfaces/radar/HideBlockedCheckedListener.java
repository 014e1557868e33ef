/*
 * Saves the hide-blocked-users switch through ProfileSettings for the current user on every
 * toggle, then logs a usage event whose value is 1 when turned on and 0 when turned off.
 */
package io.newfaces.radar;

import android.widget.CompoundButton;

import io.newfaces.main.NewFacesApp;
import io.newfaces.util.ProfileSettings;

class HideBlockedCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment owner;

    HideBlockedCheckedListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The switch is passed along with the new state, so ProfileSettings receives the
            // control the change came from.
            ProfileSettings.setHideBlockedUsers(
                owner.user, owner.getActivity(), true, owner.hideBlockedSwitch
            );
            NewFacesApp.getInstance().sendEvent("usage", "settings_hide_blocked_contacts_changed", owner.user.getObjectId(), 1L);
        } else {
            ProfileSettings.setHideBlockedUsers(
                owner.user, owner.getActivity(), false, owner.hideBlockedSwitch
            );
            NewFacesApp.getInstance().sendEvent("usage", "settings_hide_blocked_contacts_changed", owner.user.getObjectId(), 0L);
        }
    }
}
