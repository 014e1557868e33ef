/*
 * Handles the answer to the first-time visibility dialog, reaching the SettingsFragment through
 * the owning VisibilityCheckedListener.
 */
package io.newfaces.radar;

import android.content.DialogInterface;

import io.newfaces.main.NewFacesApp;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;

class SettingsVisibilityDialogListener implements DialogInterface.OnClickListener {

    final VisibilityCheckedListener owner;

    SettingsVisibilityDialogListener(VisibilityCheckedListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Yes makes the user visible and stores a flag keyed by the user's object id, so later
        // switch-ons skip the dialog. It also logs the change.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ProfileSettings.changeVisibility(1, owner.owner.getActivity());
            PreferenceHelper.putBoolean(owner.owner.user.getObjectId(), true, owner.owner.getActivity());
            NewFacesApp.getInstance().sendEvent("usage", "visibility_changed", "from_settings", 1L);
        } else {
            // Any other button unchecks the switch. With VisibilityCheckedListener attached, that
            // runs its off branch.
            owner.owner.visibilitySwitch.setChecked(false);
        }
    }
}
