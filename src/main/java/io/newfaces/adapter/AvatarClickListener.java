/*
 * Forwards any click to RadarAdapter.openProfile with the avatar fixed at construction, not the
 * clicked view, so it always opens that same avatar's profile.
 */
package io.newfaces.adapter;

import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

class AvatarClickListener implements View.OnClickListener {
    final RadarAdapter adapter;
    final CircleImageView avatar;

    AvatarClickListener(RadarAdapter adapter, CircleImageView av) {
        this.adapter = adapter;
        this.avatar = av;
    }

    @Override
    public void onClick(View v) {
        adapter.openProfile(avatar);
    }
}
