/*
 * Applies a loaded chat partner. It stores the user, updates the name, distance and border views,
 * and refreshes the send buttons; the view update's result then decides whether the block state is
 * handled.
 */
package io.newfaces.activity;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

class UserLoadCallback implements GetCallback<ParseUser> {
  final ChatActivity activity;

  UserLoadCallback(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void done(ParseUser object, ParseException e) {
    onUserLoaded(object, e);
  }

  public void onUserLoaded(ParseUser user, ParseException e) {
    if (e == null) {
      // partnerUser is set first because the view update reads it from the activity, and so do
      // later broadcasts.
      activity.partnerUser = user;
      boolean signalLost = activity.updateFriendViews(activity.partnerUser, activity.friendNameView, activity.friendDistanceView, activity.chatBorderView);
      activity.updateSendButtons();
      // Only a partner still in range triggers handleBlockState(false).
      if (!signalLost) {
        activity.handleBlockState(false);
      }
    } else {
      // On error the previous partnerUser and the views stay as they were.
      e.printStackTrace();
    }
  }
}
