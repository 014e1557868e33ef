/*
 * Click listener that leaves the chat through the activity's goBack, whichever view was clicked.
 */
package io.newfaces.activity;

import android.view.View;

class ChatInfoClickListener implements View.OnClickListener {
  final ChatActivity activity;

  ChatInfoClickListener(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.goBack();
  }
}
