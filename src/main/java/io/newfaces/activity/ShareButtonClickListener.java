/*
 * Share button handler on the free-pro screen that opens the fragment's share options dialog.
 */
package io.newfaces.activity;

import android.view.View;

class ShareButtonClickListener implements View.OnClickListener {
    final WonFreeProFragment fragment;

    ShareButtonClickListener(WonFreeProFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openShareDialog();
    }
}
