/*
 * Back button of the full-screen image view; a click is handled the same as the system back press.
 */
package io.newfaces.activity;

import android.view.View;

class FullScreenBackListener implements View.OnClickListener {
  final FullScreenImageActivity activity;

  FullScreenBackListener(FullScreenImageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onBackPressed();
  }
}
