/*
 * Handles the result of the favorites query that FavoritesFragment starts. It frees the
 * single-query flag and hides the progress bar. On success it replaces the adapter contents with
 * the found users, sorts them by last message time and shows or hides the empty view; on failure
 * it shows an info dialog.
 */
package io.newfaces.radar;

import android.view.View;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.AppLog;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.ProfileSettings;

import java.util.Date;
import java.util.List;

class FavoritesQueryCallback implements FindCallback<ParseUser> {

    final FavoritesFragment owner;

    FavoritesQueryCallback(FavoritesFragment inOwner) {
        super();
        this.owner = inOwner;
    }

    @Override
    public void done(List<ParseUser> favoritedUsers, ParseException e) {
        // Cleared before anything else so that the flag is freed on both the success path and the
        // error path.
        FavoritesFragment.queryRunning = false;

        if (owner.progressBar != null)
            owner.progressBar.setVisibility(View.INVISIBLE);

        if (e == null) {

            // isRefreshDue compares against this timestamp, so it is only recorded after a
            // successful query.
            NewFacesApp.setLastRefreshFavoriteFaces(owner.getActivity(), new Date());
            AppLog.log(FavoritesFragment.TAG, "Favorited users: " + favoritedUsers.size());

            owner.adapter.clear();
            owner.adapter.addAll(favoritedUsers);

            // sort by last message time
            owner.sortAdapter();

            owner.adapter.notifyDataSetChanged();


            if (favoritedUsers.size() == 0) {
                owner.emptyView.setVisibility(View.VISIBLE);
            } else {
                owner.emptyView.setVisibility(View.GONE);
            }

            try {
                // The toast tells the user they are no longer visible; any exception raised while
                // checking or showing it is printed and ignored.
                if (!ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), owner.getActivity())) {
                    Toast.makeText(
                            owner.getActivity(),
                            owner.getString(R.string.chat_you_are_not_visible),
                            Toast.LENGTH_LONG
                    ).show();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            e.printStackTrace();
            try {
                // The dialog call is wrapped the same way, so an exception here cannot leave the
                // callback.
                DialogHelper.showInfoDialog(
                        owner.getActivity(),
                        owner.getString(R.string.dialog_title_info),
                        owner.getString(R.string.dialog_message_no_location_services),
                        false
                );
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
