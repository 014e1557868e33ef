/*
 * Close button of the background chooser; it finishes the activity directly rather than going
 * through onBackPressed.
 */
package io.newfaces.activity;

import android.view.View;

class ChooseBackgroundCloseListener implements View.OnClickListener {
  final ChooseChatBackgroundActivity activity;

  ChooseBackgroundCloseListener(ChooseChatBackgroundActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
