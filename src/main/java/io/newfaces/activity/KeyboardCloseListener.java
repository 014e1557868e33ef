package io.newfaces.activity;

import android.util.Log;

import io.newfaces.layout.BackPressedListener;
import io.newfaces.layout.KeyboardAwareEditText;

/**
 * Back pressed inside the edit text closes the keyboard, so the ad shows again.
 */
class KeyboardCloseListener implements BackPressedListener {
  final ChatActivity activity;

  KeyboardCloseListener(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onBackPressed(KeyboardAwareEditText editText) {
    Log.d(ChatActivity.logTag, "Keyboard close");
    activity.setAdVisibility(true);
  }
}
