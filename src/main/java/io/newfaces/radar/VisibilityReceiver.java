/*
 * Listens for local broadcasts on behalf of RadarFragment and dispatches on the action string. The
 * turned-on and turned-off actions swap in a RadarFragment or a SetVisibilityFragment; a new
 * message refreshes the list adapter if one exists; any other action is ignored.
 */
package io.newfaces.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.newfaces.util.AppLog;

class VisibilityReceiver extends BroadcastReceiver {
   final RadarFragment fragment;

   VisibilityReceiver(RadarFragment fragment) {
      this.fragment = fragment;
   }

   public void onReceive(Context context, Intent intent) {
      AppLog.log(RadarFragment.TAG, "Received Broadcast" + intent.getAction());
      if (intent.getAction().equals("actionTypeVisibilityChangedToOn")) {
         // Visible users get the RadarFragment, and invisible users get SetVisibilityFragment below.
         fragment.showFragment(new RadarFragment(), 1);
      } else {
         if (intent.getAction().equals("actionTypeVisibilityChangedToOff")) {
            fragment.showFragment(new SetVisibilityFragment(), 1);
            return;
         }
         if (intent.getAction().equals("actionTypeReceivedNewMessage")) {
            // Errors from the adapter refresh are printed and not rethrown.
            try {
               if (fragment.adapter != null)
                  fragment.adapter.notifyDataSetChanged();
            } catch (Exception exception) {
               exception.printStackTrace();
               return;
            }
         }
      }
   }
}
