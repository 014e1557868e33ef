/*
 * Keeps the meetup label in step while the seek bar is dragged. When a drag ends on a new value,
 * it syncs the new-faces switch and saves through ProfileSettings.
 */
package io.newfaces.radar;

import android.widget.SeekBar;

import io.newfaces.util.ProfileSettings;

class MeetupSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final SettingsFragment owner;

    MeetupSeekBarListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.updateMeetupLabel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Remembers the starting value so that onStopTrackingTouch can skip saving when the drag
        // ends where it began.
        owner.seekBarProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (owner.seekBarProgress != progress) {
            // The switch listener is removed around setChecked so this change does not also run
            // NewFacesCheckedListener, which would save and log a second time. It is put back
            // below.
            owner.newFacesNotificationsSwitch.setOnCheckedChangeListener(null);
            // A progress of 0 turns notifications off; 1 to 3 turn them on.
            boolean enabled = progress > 0;
            owner.newFacesNotificationsSwitch.setChecked(enabled);
            if (enabled) owner.setMeetupAlpha(true);
            else owner.setMeetupAlpha(false);
            owner.newFacesNotificationsSwitch.setOnCheckedChangeListener(owner.newFacesChangeListener);
            // Passes both the new progress and the value recorded at the start of the drag.
            ProfileSettings.setNewFacesNotifications(
                owner.user, owner.getActivity(), enabled, owner.newFacesNotificationsSwitch,
                owner.meetupSeekBar.getProgress(), owner.seekBarProgress, owner.meetupSeekBar,
                owner.user.getBoolean("favoritePushNotificationsEnabled")
            );
        }
    }
}
