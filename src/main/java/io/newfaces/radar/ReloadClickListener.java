/*
 * Handles taps on the reload image. It logs the tap, asks for the location service, then forces a
 * radar refresh that ignores the refresh interval.
 */
package io.newfaces.radar;

import android.view.View;

import io.newfaces.main.NewFacesApp;
import io.newfaces.util.LocationUtils;

class ReloadClickListener implements View.OnClickListener {

    final RadarFragment owner;

    ReloadClickListener(RadarFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NewFacesApp.getInstance().sendEvent("usage", "radar_btn_refresh_click", null, null);
        LocationUtils.ensureLocationService(owner.getActivity());
        owner.refresh(true);
    }
}
