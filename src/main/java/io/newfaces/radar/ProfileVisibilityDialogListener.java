/*
 * Handles the answer to the first-time visibility dialog shown by toggleVisibility. Yes makes the
 * user visible, sets the menu icon and logs the event, as the toggle does when consent is already
 * stored; any other button leaves the user hidden.
 */
package io.newfaces.radar;

import android.content.DialogInterface;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;

class ProfileVisibilityDialogListener implements DialogInterface.OnClickListener {

    final ProfileFragment fragment;

    ProfileVisibilityDialogListener(ProfileFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.visibilityItem.setIcon(fragment.getResources()
                    .getDrawable(R.drawable.ic_nav_visibility_off));
            ProfileFragment.userVisible = true;
            ProfileSettings.changeVisibility(1, fragment.getActivity());
            // Storing true under the user's object id records consent, so later toggles make the
            // user visible without asking again.
            PreferenceHelper.putBoolean(
                    fragment.currentUser.getObjectId(), true,
                    fragment.getActivity());
            NewFacesApp.getInstance().sendEvent(
                    "usage", "visibility_changed", "from_profile", 1L);
        } else {
            fragment.visibilityItem.setIcon(fragment.getResources()
                    .getDrawable(R.drawable.ic_nav_visibility_on));
            ProfileFragment.userVisible = false;
        }
    }

}
