/*
 * Back button of the image transition screen; clicking it runs the activity's ordinary
 * onBackPressed handling.
 */
package io.newfaces.activity;

import android.view.View;

class ImageTransitionBackListener implements View.OnClickListener {
  final ImageTransitionActivity activity;

  ImageTransitionBackListener(ImageTransitionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onBackPressed();
  }
}
