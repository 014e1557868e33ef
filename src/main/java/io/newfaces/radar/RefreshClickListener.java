package io.newfaces.radar;

import android.view.View;

/**
 * Forwards a click to the owning profile fragment, which saves the profile.
 */
class RefreshClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    RefreshClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.saveProfile();

    }
}
