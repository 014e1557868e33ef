/*
 * Setup step for the operator chat. It marks the conversation read with the same per-partner key
 * as normal chats, stores the server time difference and registers the list for a context menu.
 */
package io.newfaces.activity;

import io.newfaces.util.PreferenceHelper;

class OperatorChatReadyRunnable implements Runnable {
  final OperatorChatActivity activity;

  OperatorChatReadyRunnable(OperatorChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    PreferenceHelper.putBoolean("keyPrefConversationAlreadyReadOnce" + activity.partnerId, true, activity);
    activity.saveServerTimeDifference();
    activity.registerForContextMenu(activity.getListView());
  }
}
