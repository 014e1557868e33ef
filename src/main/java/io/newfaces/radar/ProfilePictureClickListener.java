/*
 * Click handler that opens the owning ProfileFragment's choice dialog; all the work happens in
 * showChoiceDialog.
 */
package io.newfaces.radar;

import android.view.View;

class ProfilePictureClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    ProfilePictureClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.showChoiceDialog();

    }
}
