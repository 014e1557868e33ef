/*
 * Timer task that reloads the chat partner on each run; java.util.Timer runs it off the main
 * thread.
 */
package io.newfaces.activity;

import java.util.TimerTask;

public class ChatRefreshTask extends TimerTask {

  final ChatActivity activity;

  public ChatRefreshTask(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.refreshPartner();
  }
}
