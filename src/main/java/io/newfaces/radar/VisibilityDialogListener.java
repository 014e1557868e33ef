package io.newfaces.radar;

import android.content.DialogInterface;

import io.newfaces.main.NewFacesApp;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;

/**
 * Handles the answer to the visibility prompt shown from the radar screen.
 */
class VisibilityDialogListener implements DialogInterface.OnClickListener {

    final VisibilityClickListener owner;

    VisibilityDialogListener(VisibilityClickListener inOwner) {
        super();
        this.owner = inOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The visibility change goes to the profile settings and is also saved locally for the
        // current user.
        if (which == DialogInterface.BUTTON_POSITIVE) {// Positive button: turn visibility on
            NewFacesApp.getInstance().sendEvent(
                    "user",
                    "visibility_changed",
                    "from_radar",
                    Long.valueOf(1));
            ProfileSettings.changeVisibility(1, owner.fragment.getActivity());
            PreferenceHelper.putBoolean(
                    owner.fragment.currentUser.getObjectId(),
                    true,
                    owner.fragment.getActivity());

        } else {// Otherwise reset the checkbox
            // Any other button, or a dismissal, unchecks the box so it keeps showing the user as
            // invisible.
            owner.fragment.visibilityCheckBox.setChecked(false);
        }
    }
}
