/*
 * Applies the previewed chat background. It stores the activity's chatBackground number through
 * NewFacesApp, shows a long toast, then leaves the preview as if back were pressed.
 */
package io.newfaces.activity;

import android.view.View;
import android.widget.Toast;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;

class ApplyWallpaperClickListener implements View.OnClickListener {
  final ChatPreviewActivity activity;

  ApplyWallpaperClickListener(ChatPreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // The number saved is whatever chatBackground holds at click time, so the preview must have
    // set it before this button is tapped.
    NewFacesApp.setChatBackgroundNumber(activity, activity.chatBackground);
    Toast.makeText(activity, activity.getString(R.string.wallpaper_applied), Toast.LENGTH_LONG).show();
    activity.onBackPressed();
  }
}
