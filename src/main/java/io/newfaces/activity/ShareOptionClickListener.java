/*
 * Handles a pick in the share dialog list. The position follows the option order built in
 * WonFreeProFragment: 0 Facebook, 1 WhatsApp and 2 a generic share with subject and text. Each
 * option shares the same promotional image decoded from resources under one file name. The dialog
 * is dismissed after any pick, including a position outside 0 to 2.
 */
package io.newfaces.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import io.newfaces.R;
import io.newfaces.util.ShareUtils;

class ShareOptionClickListener implements AdapterView.OnItemClickListener {
    final WonFreeProFragment fragment;

    ShareOptionClickListener(WonFreeProFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // check which option did user pick by position
        Bitmap bgImageBitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.img_share_pro);
        // Cases must stay in step with the order of the options and icons arrays in
        // showShareDialog, or a pick would share to the wrong target.
        switch (position) {
            case 0:
                //Facebook share
                ShareUtils.shareOnFacebook(fragment.getActivity(), bgImageBitmap, "RadarChat-3kmChatApp_Pro.jpg", "http://www.radarchat.example");
                break;
            case 1:

                //Whatsapp share
                ShareUtils.shareOnWhatsApp(fragment.getActivity(), bgImageBitmap, "RadarChat-3kmChatApp_Pro.jpg", "With RadarChat you can chat with people in your 3km radar! Download the free 3km Chat Radar App for Android now: www.radarchat.example");

                break;
            case 2:
                //Other share
                ShareUtils.shareImageWithSubject(bgImageBitmap, fragment.getActivity(), "RadarChat-3kmChatApp_Pro.jpg", fragment.getString(R.string.share_extra_subject), fragment.getString(R.string.share_extra_text));
                break;
            default:
                break;
        }
        //close dialog
        fragment.shareDialog.dismiss();
    }
}
