/*
 * Handles the visibility switch. Turning it on either changes visibility at once or first asks
 * through a yes/no dialog; turning it off sets visibility to 0 immediately. Each applied change is
 * logged.
 */
package io.newfaces.radar;

import android.widget.CompoundButton;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.AppLog;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;

class VisibilityCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment owner;

    VisibilityCheckedListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // This flag is keyed by the user's object id and defaults to false.
            // SettingsVisibilityDialogListener writes it when the dialog is accepted, after which
            // switch-ons go straight through.
            if (PreferenceHelper.getBoolean(owner.user.getObjectId(), false, owner.getActivity())) {
                ProfileSettings.changeVisibility(1, owner.getActivity());
                NewFacesApp.getInstance().sendEvent("usage", "visibility_changed", "from_settings", 1L);
            } else {
                // Nothing is saved here. The switch stays on until the dialog's listener either
                // applies visibility or unchecks it.
                DialogHelper.showYesNoDialog(
                    owner.getActivity(), owner.getActivity().getString(R.string.dialog_visibility_title),
                    owner.getActivity().getString(R.string.dialog_visibility_first_time), true,
                    new SettingsVisibilityDialogListener(this)
                );
            }
        } else {
            AppLog.log(SettingsFragment.TAG, "setting the user not available");
            ProfileSettings.changeVisibility(0, owner.getActivity());
            NewFacesApp.getInstance().sendEvent("usage", "visibility_changed", "from_settings", 0L);
        }
    }
}
