/*
 * Saves the chat notification switch. Each toggle passes the current user, the activity, the new
 * state and the switch itself to ProfileSettings, then logs a usage event tagged with the user's
 * object id.
 */
package io.newfaces.radar;

import android.widget.CompoundButton;

import io.newfaces.main.NewFacesApp;
import io.newfaces.util.ProfileSettings;

class ChatNotificationsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment owner;

    ChatNotificationsCheckedListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two branches differ only in the boolean that is saved and the event value: 1 when
        // turned on, 0 when turned off.
        if (isChecked) {
            ProfileSettings.setDeviceNotificationsEnabled(
                owner.user, owner.getActivity(), true, owner.notificationsSwitch
            );
            NewFacesApp.getInstance().sendEvent("usage", "settings_chat_notifications_changed", owner.user.getObjectId(), 1L);
        } else {
            ProfileSettings.setDeviceNotificationsEnabled(
                owner.user, owner.getActivity(), false, owner.notificationsSwitch
            );
            NewFacesApp.getInstance().sendEvent("usage", "settings_chat_notifications_changed", owner.user.getObjectId(), 0L);
        }
    }
}
