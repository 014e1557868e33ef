package io.newfaces.adapter;

import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Opens the profile for the avatar captured when the row was bound. The clicked view itself is
 * ignored.
 */
class AvatarClickListener implements View.OnClickListener {
    final RadarAdapter fragment;
    final CircleImageView avatar;

    AvatarClickListener(RadarAdapter fragment, CircleImageView av) {
        this.fragment = fragment;
        this.avatar = av;
    }

    @Override
    public void onClick(View v) {
        fragment.openProfile(avatar);
    }
}
