/*
 * Main-screen broadcast receiver that checks for an app update once the config has synced. Every
 * broadcast is logged with its action, and other actions do nothing more.
 */
package io.newfaces.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.newfaces.util.AppLog;

class MainSyncReceiver extends BroadcastReceiver {
  final MainActivity activity;

  MainSyncReceiver(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    AppLog.log(MainActivity.TAG, "Received Broadcast" + intent.getAction());
    if (intent.getAction().equals("actionTypeSyncedConfig")) {
      activity.checkForUpdate();
    }
  }
}
