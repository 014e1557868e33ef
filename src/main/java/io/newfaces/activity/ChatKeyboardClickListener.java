package io.newfaces.activity;

import android.util.Log;
import android.view.View;

/**
 * Tapping the input field also counts as opening the keyboard and hides the ad.
 */
class ChatKeyboardClickListener implements View.OnClickListener {
  final ChatActivity activity;

  ChatKeyboardClickListener(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Log.d(ChatActivity.logTag, "Keyboard open");
    activity.setAdVisibility(false);
  }
}
