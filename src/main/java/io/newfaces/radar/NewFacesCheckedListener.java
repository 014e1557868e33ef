/*
 * Handles the new-faces notification switch. It dims or restores the meetup seek bar, saves the
 * new state with the bar's current value through ProfileSettings, and logs the change as 1 or 0.
 */
package io.newfaces.radar;

import android.widget.CompoundButton;

import io.newfaces.main.NewFacesApp;
import io.newfaces.util.ProfileSettings;

class NewFacesCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment owner;

    NewFacesCheckedListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            owner.setMeetupAlpha(true);
            // Toggling the switch does not move the bar, so its progress is passed as both the new
            // and the previous value. The user's stored favorite flag is passed along unchanged.
            ProfileSettings.setNewFacesNotifications(
                owner.user, owner.getActivity(), true, owner.newFacesNotificationsSwitch,
                owner.meetupSeekBar.getProgress(), owner.meetupSeekBar.getProgress(), owner.meetupSeekBar,
                owner.user.getBoolean("favoritePushNotificationsEnabled")
            );
            NewFacesApp.getInstance().sendEvent("usage", "settings_newfaces_meetup_changed", owner.user.getObjectId(), 1L);
        } else {
            // Turning off dims the bar's layout to 0.3 alpha but saves the same progress, so the
            // chosen level is kept.
            owner.setMeetupAlpha(false);
            ProfileSettings.setNewFacesNotifications(
                owner.user, owner.getActivity(), false, owner.newFacesNotificationsSwitch,
                owner.meetupSeekBar.getProgress(), owner.meetupSeekBar.getProgress(), owner.meetupSeekBar,
                owner.user.getBoolean("favoritePushNotificationsEnabled")
            );
            NewFacesApp.getInstance().sendEvent("usage", "settings_newfaces_meetup_changed", owner.user.getObjectId(), 0L);
        }
    }
}
