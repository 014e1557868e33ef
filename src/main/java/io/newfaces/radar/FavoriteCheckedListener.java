/*
 * Handles the favorite notifications switch and lets only the pro version turn it on. Turning it
 * off is always saved, and each saved change is logged with a value of 1 or 0.
 */
package io.newfaces.radar;

import android.content.Intent;
import android.widget.CompoundButton;

import io.newfaces.activity.UpgradeToProActivity;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.ProfileSettings;

class FavoriteCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment owner;

    FavoriteCheckedListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Outside the pro version the switch is reset and the upgrade screen opens, and this
            // branch saves and logs nothing.
            if (NewFacesApp.isProVersion(owner.getActivity())) {
                // update user value
                ProfileSettings.setFavoritePushNotificationsEnabled(
                    owner.user, owner.getActivity(), true, owner.favoriteNotificationsSwitch
                );
                NewFacesApp.getInstance().sendEvent("usage", "settings_favorite_meetup_changed", owner.user.getObjectId(), 1L);
            } else {
                // This listener stays attached, so unchecking here calls it again with false, and
                // that call runs the off branch below.
                owner.favoriteNotificationsSwitch.setChecked(false);
                Intent intent = new Intent(owner.getActivity(), UpgradeToProActivity.class);
                owner.startActivity(intent);
            }
        } else {
            ProfileSettings.setFavoritePushNotificationsEnabled(
                owner.user, owner.getActivity(), false, owner.favoriteNotificationsSwitch
            );
            NewFacesApp.getInstance().sendEvent("usage", "settings_favorite_meetup_changed", owner.user.getObjectId(), 0L);
        }
    }
}
