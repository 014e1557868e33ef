/*
 * Makes ChatActivity's static chat progress bar visible; the activity reference it holds is not
 * used.
 */
package io.newfaces.activity;

import android.view.View;

class ShowChatProgressRunnable implements Runnable {
  final ChatActivity activity;

  ShowChatProgressRunnable(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    ChatActivity.chatProgressBar.setVisibility(View.VISIBLE);
  }
}
