/*
 * Favorite button handler in the chat. When ChatActivity.adsDisabled is set, it toggles the
 * partner in the current user's favoritedUsers list through the activity. Otherwise it opens
 * UpgradeToProActivity and logs a stats event with the partner's id.
 */
package io.newfaces.activity;

import android.content.Intent;
import android.view.View;

import io.newfaces.main.NewFacesApp;

import java.util.ArrayList;

class FavoriteClickListener implements View.OnClickListener {
    final ChatActivity chatActivity;

    FavoriteClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void onClick(View v) {
        if (ChatActivity.adsDisabled) {
            // A null list counts as no favorites, so the click adds one.
            ArrayList<String> favoritedUsers = (ArrayList<String>) chatActivity.currentUser.get("favoritedUsers");
            if (favoritedUsers != null && favoritedUsers.contains(chatActivity.partnerUser.getObjectId())) {
                chatActivity.removeFavorite(chatActivity.currentUser, chatActivity.partnerUser);
            } else {
                chatActivity.addFavorite(chatActivity.currentUser, chatActivity.partnerUser);
            }
        } else {
            Intent intent = new Intent(chatActivity, UpgradeToProActivity.class);
            chatActivity.startActivity(intent);
            // The event is logged after the activity is started, only on the upgrade branch.
            NewFacesApp.getInstance().sendEvent("stats", "chat_btn_favorite_click", chatActivity.partnerUser.getObjectId(), null);
        }
    }
}
