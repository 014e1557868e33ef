/*
 * Refreshes the chat partner when a broadcast concerns them. The action is matched by string, and
 * the "userId" extra must equal the partner's object id.
 */
package io.newfaces.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.newfaces.util.AppLog;

class ChatBroadcastReceiver extends BroadcastReceiver {
  final ChatActivity activity;

  ChatBroadcastReceiver(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    AppLog.log(ChatActivity.logTag, "Received Broadcast" + intent.getAction());
    // Both handled actions end in refreshPartner. A null partnerUser or a different userId makes
    // the broadcast do nothing, and so does any other action.
    if (intent.getAction().equals("actionTypeOtherUserWentInvisible")) {
      if (activity.partnerUser != null && activity.partnerUser.getObjectId().equals(intent.getStringExtra("userId"))) {
        activity.refreshPartner();
      }
    } else if (intent.getAction().equals("actionTypeOtherUserBlockedYou") && activity.partnerUser != null && activity.partnerUser.getObjectId().equals(intent.getStringExtra("userId"))) {
      activity.refreshPartner();
    }
  }
}
