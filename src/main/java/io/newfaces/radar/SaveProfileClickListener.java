/*
 * Click handler that calls ProfileFragment.saveProfile on each click and holds no state of its
 * own.
 */
package io.newfaces.radar;

import android.view.View;

class SaveProfileClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    SaveProfileClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.saveProfile();

    }
}
