package io.newfaces.radar;

import android.view.View;

/**
 * Opens the profile through the owning radar fragment.
 */
class ActionClickListener implements View.OnClickListener {

    final RadarFragment2 owner;

    ActionClickListener(RadarFragment2 inArg) {
        super();
        this.owner = inArg;
    }

    @Override
    public void onClick(View view) {
        owner.openProfile();

    }
}
