/*
 * Listens for the local broadcast that says visibility was turned on, then asks the owning
 * SetVisibilityFragment to show a new RadarFragment, passing 1 as the starting attempt. Other
 * actions are only logged.
 */
package io.newfaces.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.newfaces.util.AppLog;

class VisibilityChangeReceiver extends BroadcastReceiver {

    final SetVisibilityFragment owner;

    VisibilityChangeReceiver(SetVisibilityFragment inOwner) {
        super();
        this.owner = inOwner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log(SetVisibilityFragment.tag, "Received Broadcast" + intent.getAction());

        if (intent.getAction().equals("actionTypeVisibilityChangedToOn")) {
            owner.showFragment(new RadarFragment(), 1);
        }
    }
}
