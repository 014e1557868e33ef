/*
 * Listens for the local broadcast sent when the Facebook profile load finishes, then has the
 * fragment refresh its picture, gender and birthday. ProfileFragment registers it in onResume and
 * unregisters it in onPause.
 */
package io.newfaces.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.newfaces.util.AppLog;

class ProfileReceiver extends BroadcastReceiver {

    final ProfileFragment fragment;
    
    ProfileReceiver(ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
    public void onReceive(Context context, Intent intent) {

        AppLog.log(ProfileFragment.TAG, "Received Broadcast" + intent.getAction());
        if (intent.getAction().equals("actionTypeFacebookRequestFinished")) {
            fragment.refreshProfile();
        }

    }


}
