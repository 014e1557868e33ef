/*
 * Passes a click on the view it is attached to on to the owning SetVisibilityFragment's
 * openProfile.
 */
package io.newfaces.radar;

import android.view.View;

class OwnProfileClickListener implements View.OnClickListener {

    final SetVisibilityFragment owner;

    OwnProfileClickListener(SetVisibilityFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openProfile();

    }
}
