/*
 * Runs the share action picked in the radar adapter's share dialog, then closes that dialog. On
 * every click, the current user's profile image and display name are built before the position is
 * looked at.
 */
package io.newfaces.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.util.ShareUtils;

class ShareItemClickListener implements AdapterView.OnItemClickListener {

    final RadarAdapter adapter;

    ShareItemClickListener(RadarAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bitmap img = ShareUtils.getProfileImage(ParseUser.getCurrentUser(), adapter.fragment.getActivity());
        String shareString = ShareUtils.getDisplayName(ParseUser.getCurrentUser());
        // Position 0 shares to Facebook and 1 to WhatsApp with a fixed promotional message.
        // Position 2 uses a generic share with subject and text from string resources, and any
        // other position shares nothing.
        switch (position) {
            case 0:
                ShareUtils.shareOnFacebook(adapter.fragment.getActivity(), img, shareString, "http://www.radarchat.example");
                break;
            case 1:
                String shareMessage = "With RadarChat you can chat with people in your 3km radar! Download the free 3km Chat Radar App for Android now: www.radarchat.example";
                ShareUtils.shareOnWhatsApp(adapter.fragment.getActivity(), img, shareString, shareMessage);
                break;
            case 2:
                ShareUtils.shareImageWithSubject(img, adapter.fragment.getActivity(), shareString, adapter.context.getString(R.string.share_extra_subject), adapter.context.getString(R.string.share_extra_text));
                break;
        }
        // Reached after every position, including unmatched ones, so the dialog closes on each
        // click.
        adapter.shareDialog.dismiss();
    }
}
