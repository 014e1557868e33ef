/*
 * Opens the chat partner's profile in ImageTransitionActivity with a shared-element transition
 * from the partner's picture view. The intent carries the picture and thumbnail URLs when those
 * files exist, plus id, name, birth date, status and a gender flag. A usage event is logged after
 * the activity starts.
 */
package io.newfaces.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.parse.ParseFile;

import io.newfaces.main.NewFacesApp;
import io.newfaces.util.ProfileSettings;

class OpenProfileClickListener implements View.OnClickListener {
    final ChatActivity chatActivity;

    OpenProfileClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void onClick(View v) {
        Intent imageTransitionIntent = new Intent(chatActivity, ImageTransitionActivity.class);
        ParseFile thumb = chatActivity.partnerUser.getParseFile("thumbPicture");
        // The URL extras are added only when the file exists, so the receiver must cope with a
        // missing thumbUrl or url.
        if (thumb != null)
            imageTransitionIntent.putExtra("thumbUrl", thumb.getUrl());
        imageTransitionIntent.putExtra("isMale", ProfileSettings.isGenderNotSet(chatActivity.partnerUser));
        ParseFile picture = chatActivity.partnerUser.getParseFile("picture");
        if (picture != null)
            imageTransitionIntent.putExtra("url", picture.getUrl());
        imageTransitionIntent.putExtra("userId", chatActivity.partnerUser.getObjectId());
        imageTransitionIntent.putExtra("userName", chatActivity.partnerUser.getString("name"));
        // The birth date goes in through the Serializable overload, since Date is Serializable.
        imageTransitionIntent.putExtra("userAge", chatActivity.partnerUser.getDate("dateOfBirth"));
        imageTransitionIntent.putExtra("userStatus", chatActivity.partnerUser.getString("status"));

        // Both branches use the same view and the transition name my_transition, which must match
        // the name on the target's shared view. The framework options are used from Lollipop on,
        // and the support compat class is used below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(chatActivity, chatActivity.friendPictureView, "my_transition");

            chatActivity.startActivity(imageTransitionIntent, options.toBundle());
        } else {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(chatActivity, chatActivity.friendPictureView, "my_transition");

            chatActivity.startActivity(imageTransitionIntent, activityOptions.toBundle());
        }

        NewFacesApp.getInstance().sendEvent("usage", "chat_to_profile_click", null, null);
    }
}
