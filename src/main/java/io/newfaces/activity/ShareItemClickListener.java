/*
 * Share dialog click handler. It builds the current user's profile image and display name, shares
 * them through the channel picked by position, then dismisses the activity's share dialog.
 */
package io.newfaces.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.util.ShareUtils;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
  final MainActivity activity;

  ShareItemClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The image and name are built on every click, even for a position that shares nothing.
    Bitmap image = ShareUtils.getProfileImage(ParseUser.getCurrentUser(), activity);
    String displayname = ShareUtils.getDisplayName(ParseUser.getCurrentUser());
    // Position 0 shares to Facebook, 1 to WhatsApp, and 2 does a generic image share with subject
    // and text from resources; any other position shares nothing.
    switch (position) {
      case 0:
        ShareUtils.shareOnFacebook(activity, image, displayname, "http://www.chatapp.example");
        break;
      case 1:
        ShareUtils.shareOnWhatsApp(activity, image, displayname, "With ChatApp you can chat with people in your 3km radar! Download the free 3km Chat Radar App for Android now: www.chatapp.example");
        break;
      case 2:
        ShareUtils.shareImageWithSubject(image, activity, displayname, activity.getString(R.string.share_extra_subject), activity.getString(R.string.share_extra_text));
        break;
    }
    // The dialog is dismissed after every click, whichever branch ran.
    activity.shareDialog.dismiss();
  }
}
