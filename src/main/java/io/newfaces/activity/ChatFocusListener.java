package io.newfaces.activity;

import android.util.Log;
import android.view.View;

/**
 * Hides the ad while the message field has focus, treated as the keyboard being open.
 */
class ChatFocusListener implements View.OnFocusChangeListener {
  final ChatActivity activity;

  ChatFocusListener(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Losing focus is ignored; the ad comes back through the back-press listener.
    if (hasFocus) {
      Log.d(ChatActivity.logTag, "Keyboard open");
      activity.setAdVisibility(false);
    }
  }
}
