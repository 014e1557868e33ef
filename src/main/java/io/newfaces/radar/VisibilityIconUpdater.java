/*
 * Runnable that sets the ProfileFragment's visibility menu icon and the static
 * ProfileFragment.userVisible flag from ProfileSettings.isVisibleNow.
 */
package io.newfaces.radar;

import io.newfaces.R;
import io.newfaces.util.AppLog;
import io.newfaces.util.ProfileSettings;

class VisibilityIconUpdater implements Runnable {

    final ProfileFragment owner;

    VisibilityIconUpdater(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {

            if (ProfileSettings.isVisibleNow(owner.currentUser, owner.getActivity())) {
                // Visible users get the visibility-off icon and hidden users get the visibility-on
                // icon.
                owner.visibilityItem.setIcon(owner.getResources().getDrawable(R.drawable.ic_nav_visibility_off));
                ProfileFragment.userVisible = true;
                AppLog.log(ProfileFragment.TAG, "on and visible until time in future");
            } else {
                owner.visibilityItem.setIcon(owner.getResources().getDrawable(R.drawable.ic_nav_visibility_on));
                ProfileFragment.userVisible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
