/*
 * Click handler that only asks the owning ProfileFragment to show its name-change error and
 * changes nothing itself.
 */
package io.newfaces.radar;

import android.view.View;

class LockedNameClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    LockedNameClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.showNameChangeError();

    }
}
