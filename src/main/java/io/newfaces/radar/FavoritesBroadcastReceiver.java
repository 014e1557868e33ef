/*
 * Receives local broadcasts for the favorites screen and forces the owning fragment to reload its
 * favorites on three actions: a new message, another user going invisible, or another user
 * blocking the current user. Any other action is logged and ignored.
 */
package io.newfaces.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.newfaces.util.AppLog;

class FavoritesBroadcastReceiver extends BroadcastReceiver {

    final FavoritesFragment owner;

    FavoritesBroadcastReceiver(FavoritesFragment inOwner) {
        super();
        this.owner = inOwner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log(FavoritesFragment.TAG, "Received Broadcast" + intent.getAction());

        if (intent.getAction().equals("actionTypeReceivedNewMessage")) {
            owner.refreshFavorites(true);
        } else if (intent.getAction().equals("actionTypeOtherUserWentInvisible")) {
            owner.refreshFavorites(true);
        } else if (intent.getAction().equals("actionTypeOtherUserBlockedYou")) {
            owner.refreshFavorites(true);
        }
    }
}
