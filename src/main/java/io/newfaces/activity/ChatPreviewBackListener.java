/*
 * Back button in the chat background preview; a click behaves the same as the system back press.
 */
package io.newfaces.activity;

import android.view.View;

class ChatPreviewBackListener implements View.OnClickListener {
  final ChatPreviewActivity activity;

  ChatPreviewBackListener(ChatPreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onBackPressed();
  }
}
