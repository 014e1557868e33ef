package io.newfaces.radar;

import android.view.View;

/**
 * Forwards a click to the owning profile fragment to open its choice dialog.
 */
class SecondaryActionClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    SecondaryActionClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.showChoiceDialog();

    }
}
