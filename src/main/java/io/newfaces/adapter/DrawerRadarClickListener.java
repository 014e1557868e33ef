/*
 * Handles a tap on the drawer's radar entry. It selects navigation item 0 in MainActivity through
 * the adapter's activity, then sends the usage event menu_to_radar_click.
 */
package io.newfaces.adapter;

import android.view.View;

import io.newfaces.activity.MainActivity;
import io.newfaces.main.NewFacesApp;

class DrawerRadarClickListener implements View.OnClickListener {
    final DrawerAdapter adapter;

    DrawerRadarClickListener(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MainActivity.selectNavigationItem(0, adapter.activity);

        NewFacesApp.getInstance().sendEvent("usage", "menu_to_radar_click", null, null);
    }
}
