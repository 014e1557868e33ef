/*
 * Handles a tap on the drawer's settings entry. It selects navigation item 2 in MainActivity
 * through the adapter's activity, then sends the usage event menu_to_settings_click.
 */
package io.newfaces.adapter;

import android.view.View;

import io.newfaces.activity.MainActivity;
import io.newfaces.main.NewFacesApp;

class DrawerSettingsClickListener implements View.OnClickListener {
    final DrawerAdapter adapter;

    DrawerSettingsClickListener(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MainActivity.selectNavigationItem(2, adapter.activity);

        NewFacesApp.getInstance().sendEvent("usage", "menu_to_settings_click", null, null);
    }
}
