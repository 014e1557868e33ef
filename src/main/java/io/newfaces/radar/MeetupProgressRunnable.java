/*
 * Runnable that re-applies the meetup label and seek bar colours later, using a progress value
 * captured when it was built.
 */
package io.newfaces.radar;

class MeetupProgressRunnable implements Runnable {

    final SettingsFragment owner;
    final int progress;

    MeetupProgressRunnable(SettingsFragment owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.updateMeetupLabel(progress);

    }
}
