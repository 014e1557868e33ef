/*
 * Opens UpgradeToProActivity on every click of the settings upgrade button, which loadSettings
 * shows only outside the pro version.
 */
package io.newfaces.radar;

import android.content.Intent;
import android.view.View;

import io.newfaces.activity.UpgradeToProActivity;

class UpgradeClickListener implements View.OnClickListener {

    final SettingsFragment owner;

    UpgradeClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), UpgradeToProActivity.class);
        owner.startActivity(intent);
    }
}
