/*
 * Close button in the chat background preview; like the back button, it simply calls
 * onBackPressed.
 */
package io.newfaces.activity;

import android.view.View;

class ChatPreviewCloseListener implements View.OnClickListener {
  final ChatPreviewActivity activity;

  ChatPreviewCloseListener(ChatPreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onBackPressed();
  }
}
