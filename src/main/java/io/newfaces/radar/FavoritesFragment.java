/*
 * Shows the current user's favorited users as a list sorted by most recent last message. Each
 * onResume registers a local receiver for three actions, forces a reload and restarts a repeating
 * Timer; onPause cancels the timer and unregisters the receiver. Reloads go through
 * refreshFavorites: a forced call goes straight to the query, while a timer call needs the user to
 * be visible, the last refresh to be old enough and the list to be at its top. startFavoritesQuery
 * lets only one query run at a time through the static queryRunning flag. FavoritesQueryCallback
 * clears that flag when the Parse result arrives and fills, sorts and shows the adapter.
 */
package io.newfaces.radar;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.newfaces.R;
import io.newfaces.activity.MainActivity;
import io.newfaces.adapter.FavoritesAdapter;
import io.newfaces.config.AppConfig;
import io.newfaces.layout.MyTextView;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.LocationUtils;
import io.newfaces.util.AppLog;
import io.newfaces.util.DateUtils;
import io.newfaces.util.ProfileSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class FavoritesFragment extends ListFragment {

    static final String TAG = FavoritesFragment.class.getSimpleName();

    //Lists
    private ListView favoritesList;
    /**
     * Static, so all instances of this fragment share one timer; scheduleRefreshTimer cancels any
     * previous timer before replacing it.
     */
    public static Timer refreshTimer;

    //Adapter
    FavoritesAdapter adapter;

    //Receivers
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    // Views
    SmoothProgressBar progressBar;
    MyTextView emptyView;

    // utility
    static boolean queryRunning;
    /**
     * Read once in onCreate, so favorites and visibility are checked against the user who was
     * logged in when the fragment was created.
     */
    private ParseUser currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = ParseUser.getCurrentUser();
        setHasOptionsMenu(true);
        // The receiver and its manager are created once here; they are only registered in onResume
        // and unregistered in onPause.
        initReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        progressBar = (SmoothProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        emptyView = (MyTextView) view.findViewById(R.id.tvNoFavoriteFaces);

        // The adapter is created only on the first view creation and kept afterwards, so a
        // recreated view reuses the same list contents.
        if (adapter == null) {
            ArrayList<ParseUser> favoriteList = new ArrayList<>();
            adapter = new FavoritesAdapter(
                    getActivity(),
                    getActivity(),
                    R.layout.row_favorites,
                    favoriteList
            );
            this.setListAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("actionTypeReceivedNewMessage");
        intentFilter.addAction("actionTypeOtherUserWentInvisible");
        intentFilter.addAction("actionTypeOtherUserBlockedYou");
        broadcastManager.registerReceiver(receiver,
                intentFilter
        );

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Clearing the flag first lets the forced refresh below start even if a query begun before
        // the pause has not yet returned.
        queryRunning = false;
        refreshFavorites(true);
        // Restarted on every resume because onPause cancels the timer.
        scheduleRefreshTimer();

        MainActivity.setToolbarTitle(getString(R.string.toolbar_favorites));
    }

    @Override
    public void onStart() {
        super.onStart();
        NewFacesApp.getInstance().sendScreenView("FavoriteFacesScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (refreshTimer != null) {
                AppLog.log(TAG, "Canceling Refresh Timer");
                refreshTimer.cancel();
            }

            // The try block keeps an exception from either step from leaving onPause; such an
            // exception is printed and ignored.
            broadcastManager.unregisterReceiver(receiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        favoritesList = getListView();
        favoritesList.setOnScrollListener(new FavoritesScrollListener(this));
    }

    // *********************************************************************************************
    // ACTION BAR
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorites, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.refresh_action) {
            NewFacesApp.getInstance().sendEvent("usage", "favorite_btn_refresh_click", null, null);
            LocationUtils.ensureLocationService(getActivity());
            refreshFavorites(true);
        }

        if (id == R.id.radar_action) {
            showRadar();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showRadar() {
        // Passing attempt 0 gives replaceFragment its full count of retries.
        replaceFragment(new RadarFragment(), 0);
        MainActivity.setToolbarTitle(getString(R.string.toolbar_here_and_now));
    }

    // *********************************************************************************************
    // CUSTOM METHODS
    public void refreshFavorites(boolean forceRefresh) {
        // A forced refresh skips the visibility, timing and scroll checks, which only timer-driven
        // calls go through.
        if (forceRefresh) {
            startFavoritesQuery();
        } else if (ProfileSettings.isVisibleNow(currentUser, getActivity())) {
            if (isRefreshDue()) {
                // canScrollVertically(-1) is false when the list cannot move further up, that is,
                // when it is at its top; a list not yet bound also counts as at the top.
                boolean userHasScrolledToTop = favoritesList == null
                        || !favoritesList.canScrollVertically(-1);
                if (userHasScrolledToTop) {
                    startFavoritesQuery();
                } else {
                    AppLog.log(TAG, "Not starting favorites query, Reason: Not scrolled to top");
                }
            } else {
                AppLog.log(TAG, "Not starting favorites query, Reason: Last refresh just happened");
            }
        } else {
            AppLog.log(TAG, "Not starting favorites query, Reason: Current user not visible anymore");
        }
    }

    private void startFavoritesQuery() {
        if (!queryRunning) {
            queryRunning = true;
            AppLog.log(TAG, "STARTING FAVORITES QUERY");
            // favoritedUsers holds object ids; when it is missing or empty, no server query is
            // made.
            ArrayList<String> favoritedUserIds = (ArrayList<String>) currentUser.get("favoritedUsers");
            if (favoritedUserIds != null && favoritedUserIds.size() > 0) {
                // FavoritesQueryCallback hides the progress bar again when the query finishes.
                progressBar.setVisibility(View.VISIBLE);
                ParseQuery<ParseUser> query = ParseUser.getQuery();
                query.whereContainedIn("objectId", favoritedUserIds);
                query.findInBackground(new FavoritesQueryCallback(this));
            } else {
                // No callback will come on this path, so queryRunning is cleared here.
                queryRunning = false;
                adapter.clear();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            AppLog.log(TAG, "Not starting favorites query, Reason: Other query currently running");
        }
    }

    final void sortAdapter() {
        // Sorts the adapter in place by last message time, newest first, using
        // EncounterTimeComparator.
        adapter.sort(new EncounterTimeComparator(this));
    }

    public void replaceFragment(Fragment fragment, int attempt) {
        // Tries up to eight times in all. The first call passes 0, each retry posted 100 ms later
        // passes one more, and at 8 the method logs an error and stops. Retries only happen while
        // the fragment has no activity.
        if (attempt < 8) {
            if (fragment != null) {
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    fragmentTransaction.commit();
                } else {
                    // new Handler() binds to the looper of the calling thread, so the retry runs
                    // on that same thread.
                    new Handler().postDelayed(
                            new FavoritesFragmentRetryRunnable(this, attempt, fragment)
                            , 100
                    );
                }
            } else {
                AppLog.error(TAG, "Error in creating fragment - Fragment was null");
            }
        } else {
            AppLog.error(TAG, "Error in creating fragment - Activity was null");
        }
    }

    private void initReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        receiver = new FavoritesBroadcastReceiver(this);
    }

    private boolean isRefreshDue() {
        // Example: with a threshold of 5 the cutoff is now minus 5; a refresh is due if the last
        // one came before that or none is stored. The threshold is in milliseconds.
        Date rubicon = DateUtils.addMillis(
                new Date(),
                -AppConfig.refreshTimeoutMs
        );
        Date lastRefresh = NewFacesApp.getLastRefreshFavoriteFaces(getActivity());

        // Only FavoritesQueryCallback writes the stored time, and only after a successful query,
        // so a failed query does not delay the next timer-driven refresh.
        return lastRefresh == null || rubicon.after(lastRefresh);
    }

    private void scheduleRefreshTimer() {
        // Both branches schedule a first run one interval from now and then one every interval
        // after that; the else branch cancels the old timer first, so the replaced timer stops
        // firing.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(

                    new RefreshTimerTask(this),
                    AppConfig.refreshIntervalMs,
                    AppConfig.refreshIntervalMs
            );
        } else {
            refreshTimer.cancel();
            refreshTimer = new Timer();
            refreshTimer.schedule(
                    new RefreshTimerTask(this),
                    AppConfig.refreshIntervalMs,
                    AppConfig.refreshIntervalMs
            );
        }
    }
}
