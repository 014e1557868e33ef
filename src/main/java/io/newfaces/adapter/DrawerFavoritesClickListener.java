/*
 * Handles a tap on the drawer's favorites entry. It selects navigation item 1 in MainActivity
 * through the adapter's activity, then sends the usage event menu_to_favorites_click.
 */
package io.newfaces.adapter;

import android.view.View;

import io.newfaces.activity.MainActivity;
import io.newfaces.main.NewFacesApp;

class DrawerFavoritesClickListener implements View.OnClickListener {
    final DrawerAdapter adapter;

    DrawerFavoritesClickListener(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MainActivity.selectNavigationItem(1, adapter.activity);

        NewFacesApp.getInstance().sendEvent("usage", "menu_to_favorites_click", null, null);
    }
}
