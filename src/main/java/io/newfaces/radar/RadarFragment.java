/*
 * Shows nearby users as rows built from the "radarQuery" cloud function and keeps that list
 * refreshed. A refresh first checks that the user is visible, or else swaps in
 * SetVisibilityFragment. It then waits for a stored, recent location and decides whether a query
 * is due. Starting a query shows the progress bar and, for an empty list, a timeout countdown.
 * RadarQueryCallback receives the result, parses it with parseUsers and rebuilds the rows with
 * fillAdapter, which hides the progress bar and the timeout view. Refreshes come from onResume, a
 * periodic Timer, the toolbar and reload buttons, and a scroll listener. Views and timers shared
 * with helper classes are static fields, replaced by each new view.
 */
package io.newfaces.radar;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.ParseCloud;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.newfaces.R;
import io.newfaces.activity.MainActivity;
import io.newfaces.activity.OperatorChatActivity;
import io.newfaces.activity.UpgradeToProActivity;
import io.newfaces.adapter.RadarAdapter;
import io.newfaces.config.AppConfig;
import io.newfaces.main.NewFacesApp;
import io.newfaces.model.Answer;
import io.newfaces.model.Candidate;
import io.newfaces.model.CandidateList;
import io.newfaces.model.Person;
import io.newfaces.operator.OperatorHelper;
import io.newfaces.receiver.PushMessageReceiver;
import io.newfaces.util.AdRequestFactory;
import io.newfaces.util.LocationUtils;
import io.newfaces.util.AppLog;
import io.newfaces.util.DateUtils;
import io.newfaces.util.ProfileSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadarFragment extends ListFragment {

    /**
     * Also used as the log tag by RadarQueryCallback.
     */
    final static String TAG = RadarFragment.class.getSimpleName();

    /**
     * Static, so it is shared across instances. onPause cancels it but leaves the field set, and
     * scheduleRefreshTimer then replaces it.
     */
    public static Timer refreshTimer;
    /**
     * Static, so RadarQueryCallback can hide it through the class. It is reassigned by every
     * onCreateView.
     */
    public static SmoothProgressBar progressBar;
    /**
     * Set in onViewCreated. ScrollListenerInstaller attaches the scroll listener to it, and
     * requestRadarQuery tests whether it is scrolled to the top.
     */
    static ListView listView;
    /**
     * Changed only through setTimeoutVisible, which keeps it hidden whenever the list has rows.
     */
    private static LinearLayout timeoutLayout;
    private static ImageView reloadButton;
    public ParseUser currentUser;
    /**
     * Assigned by RadarQueryCallback just before each fillAdapter call, which reads it.
     */
    public List<Person> foundUsers;
    /**
     * Created once, in the first onCreateView, and kept when the view is rebuilt.
     */
    RadarAdapter adapter;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    private static AdView adView;
    /**
     * At most one countdown is live, because startCountdown cancels the previous one before
     * starting another.
     */
    private static CountDownTimer countdownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        currentUser = ParseUser.getCurrentUser();
        // Builds the receiver here so that it exists before onResume registers it.
        initReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.log(TAG, "onResume");

        if (adView != null)
            adView.resume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("actionTypeVisibilityChangedToOn");
        filter.addAction("actionTypeVisibilityChangedToOff");
        filter.addAction("actionTypeReceivedNewMessage");
        // Registered here and unregistered in onPause, so VisibilityReceiver only gets these local
        // broadcasts while the fragment is resumed.
        broadcastManager.registerReceiver(receiver, filter);

        if (adapter != null) {
            // Redraws the rows kept from before the pause; the new query result replaces them
            // later.
            adapter.notifyDataSetChanged();
        }

        // Forced, so every resume queries regardless of the last refresh time or scroll position.
        // The periodic timer is restarted right after.
        refresh(true);
        scheduleRefreshTimer();
        // Checked again on each resume, so a change of pro status made elsewhere hides or shows
        // the banner.
        updateAdVisibility();

    }

    @Override
    public void onStart() {
        super.onStart();
        NewFacesApp.getInstance().sendScreenView("RadarScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.log(TAG, "onPause");
        // Any failure here is only printed, so the pause never throws.
        try {
            if (adView != null)
                adView.pause();

            if (refreshTimer != null) {
                AppLog.log(TAG, "Canceling Refresh Timer");
                // Timer.cancel may be called more than once, so the extra cancel in
                // scheduleRefreshTimer does no harm.
                refreshTimer.cancel();
            }

            broadcastManager.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The ad view is released before the fragment's own teardown.
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_new_faces, container, false);
        // These static views are overwritten by each inflated layout.
        progressBar = (SmoothProgressBar) rootView.findViewById(R.id.progressBar);
        timeoutLayout = (LinearLayout) rootView.findViewById(R.id.layoutRequestTimeout);
        reloadButton = (ImageView) rootView.findViewById(R.id.ivReloadRadar);

        // Runs before the adapter exists. isListEmpty treats a null adapter as empty, so the
        // layout ends up invisible.
        setTimeoutVisible(false);
        setupReloadButton();
        setupAds(rootView);

        if (adapter == null) {
            ArrayList<CandidateList> list = new ArrayList<CandidateList>();
            // The adapter starts with no rows. Each row is a CandidateList filled later by
            // fillAdapter.
            adapter = new RadarAdapter(getActivity(), R.layout.row_newfaces_profile, list, this);
            setListAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateAdVisibility();

        listView = getListView();
        // The scroll listener is attached after AppConfig.delayMs by ScrollListenerInstaller,
        // which reads the static listView set just above.
        new Handler().postDelayed(new ScrollListenerInstaller(this), AppConfig.delayMs);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_here_and_now, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same steps as ReloadClickListener: log the tap, make sure the location service is on,
        // then force a refresh.
        if (id == R.id.refresh_action) {
            NewFacesApp.getInstance().sendEvent("usage", "radar_btn_refresh_click", null, null);
            LocationUtils.ensureLocationService(getActivity());
            refresh(true);
        }

        if (id == R.id.favorite_action) {
            openFavorites();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupReloadButton() {
        reloadButton.setOnClickListener(new ReloadClickListener(this));
    }

    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        AppLog.log(TAG, "Starting countdown timer for radar query request timeout");
        // Fires onCountdownFinished after AppConfig.shortDelayMs. The one-second ticks are ignored
        // by RadarTimeoutTimer.
        countdownTimer = new RadarTimeoutTimer(this, AppConfig.shortDelayMs, 1000);
        countdownTimer.start();
    }

    /**
     * Called by RadarQueryCallback on every result and again by fillAdapter. The timeout view
     * therefore appears only when no result arrives before the countdown ends.
     */
    final void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    final void onCountdownFinished() {
        AppLog.log(TAG, "Countdown timer radar query request timout finished");
        // Still shows nothing if rows were added in the meantime, because setTimeoutVisible checks
        // the list.
        setTimeoutVisible(true);
    }

    private void setupAds(View rootView) {
        adView = (AdView) rootView.findViewById(R.id.adView);
        List<String> keywords = AppConfig.adKeywords;
        Location targeting = LocationUtils.getSavedLocation(getActivity());
        // The request is targeted with the keywords from AppConfig and the last saved location.
        AdRequest adRequest = AdRequestFactory.createRequest(keywords, targeting);
        adView.loadAd(adRequest);
        // Ad clicks that leave the app are reported by AdClickListener.
        adView.setAdListener(new AdClickListener(this));
    }

    private void updateAdVisibility() {
        if (adView != null) {
            // Pro users get GONE, so the banner takes no space. Everyone else sees it.
            if (NewFacesApp.isProVersion(getActivity()) == true) {
                AppLog.log(TAG, "ADMOB VISIBILITY SET TO INVISIBLE");
                adView.setVisibility(View.GONE);
            } else {
                AppLog.log(TAG, "ADMOB VISIBILITY SET TO VISIBLE");
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    final void setTimeoutVisible(boolean visible) {
        // The layout is shown only when the list is empty and visible is true; any rows force it
        // hidden. INVISIBLE keeps its space in the layout. Example: a failed query after an
        // earlier success leaves the old rows shown and the layout hidden.
        if (isListEmpty() == false) {
            timeoutLayout.setVisibility(View.INVISIBLE);
        } else {
            if (visible) {
                timeoutLayout.setVisibility(View.VISIBLE);
            } else {
                timeoutLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void openFavorites() {
        // Non-pro users are sent to the upgrade screen. Pro users get FavoritesFragment. The event
        // label tells apart basic, free-subscription and pro-subscription taps.
        if (NewFacesApp.isProVersion(getActivity()) == false) {
            Intent intent = new Intent(getActivity(), UpgradeToProActivity.class);
            startActivity(intent);
            NewFacesApp.getInstance().sendEvent("usage", "radar_btn_favorite_click", "basic", null);
        } else {
            // Attempt 0 starts showFragment's retry count.
            showFragment(new FavoritesFragment(), 0);
            MainActivity.setToolbarTitle(getString(R.string.toolbar_favorites));
            if (NewFacesApp.isFreeUser()) {
                NewFacesApp.getInstance().sendEvent("usage", "radar_btn_favorite_click", "free_subscription", null);
            } else {
                NewFacesApp.getInstance().sendEvent("usage", "radar_btn_favorite_click", "pro_subscription", null);
            }
        }
    }

    private boolean isRefreshDue() {
        boolean isRefreshDue = false;
        Date dateNow = new Date();
        // A refresh is due when no last refresh is stored, or when it is older than now minus
        // AppConfig.refreshTimeoutMs. Date.after is strict, so a refresh exactly refreshTimeoutMs
        // ago is not yet due. RadarQueryCallback stores the time on every result that arrives
        // without an exception.
        Date compareDate = DateUtils.addMillis(dateNow, -AppConfig.refreshTimeoutMs);
        Date lastRefresh = NewFacesApp.getLastRefreshRadar(getActivity());
        if (lastRefresh == null) {
            isRefreshDue = true;
        } else {
            isRefreshDue = compareDate.after(lastRefresh);
        }
        return isRefreshDue;
    }

    /**
     * Users who are not visible get SetVisibilityFragment instead of a query.
     */
    public void refresh(boolean force) {
        // Re-read on each refresh so the visibility check uses the current user. queryWhenLocated
        // also reads the location from this field.
        currentUser = ParseUser.getCurrentUser();
        if (ProfileSettings.isVisibleNow(currentUser, getActivity())) {
            queryWhenLocated(0, force);
        } else {
            AppLog.log(TAG, "User not visible switching to VisibilityFragment");
            SetVisibilityFragment fragment = new SetVisibilityFragment();
            if (fragment != null) {
                try {
                    // Replacing frame_container takes this fragment off screen. Any failure, such
                    // as getActivity returning null, is swallowed.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    fragmentTransaction.commit();
                } catch (Exception ignored) {
                }
            } else {
                AppLog.error(TAG, "Error in creating fragment");
            }
        }
    }

    /**
     * Retries up to five times, one second apart, through LocationRetryRunnable, with attempt 0 to
     * 4, while there is no stored location or location is off; after that a toast is shown.
     */
    void queryWhenLocated(final int attempt, final boolean forceRefresh) {
        // Both a stored "location" on the user and a recent location fix are needed. Trace:
        // refresh passes 0, and each LocationRetryRunnable calls back with one more. Attempts 0 to
        // 4 each post a retry, so the call with 5 shows the toast about five seconds after the
        // first.
        ParseGeoPoint currentLocation = currentUser.getParseGeoPoint("location");
        boolean locationEnabled = LocationUtils.isLocationRecent(getActivity());
        if (currentLocation != null && locationEnabled == true) {
            requestRadarQuery(forceRefresh);
        } else if (attempt < 5) {
            AppLog.log(TAG, "Current location is not valid - Retry");
            new Handler().postDelayed(new LocationRetryRunnable(this, attempt, forceRefresh), 1000);
        } else {
            AppLog.log(TAG, "Current location could not be fetched");
            Toast.makeText(getActivity(), getString(R.string.new_faces_no_location), Toast.LENGTH_LONG).show();
        }
    }

    public void requestRadarQuery(final boolean force) {
        AppLog.log(TAG, "Before starting radar query - force " + force);
        // A forced query skips both the due check and the scroll check.
        if (force) {
            startRadarQuery();
            return;
        }

        if (isRefreshDue()) {
            boolean atListTop = true;
            if (listView != null) {
                // canScrollVertically(-1) is true when the list can still move up, that is, the
                // user has scrolled down. A non-forced query is then skipped. A null listView
                // counts as being at the top.
                if (listView.canScrollVertically(-1)) {
                    atListTop = false;
                }
            }
            if (atListTop == true) {
                startRadarQuery();
            } else {
                AppLog.log(TAG, "Not starting radar query, Reason: Not scrolled to top");
            }
        } else {
            AppLog.log(TAG, "Not starting radar query, Reason: Last refresh just happened");
        }
    }

    private void startRadarQuery() {
        AppLog.log(TAG, "STARTING RADAR QUERY");
        // The progress bar is hidden again by fillAdapter or by RadarQueryCallback.
        progressBar.setVisibility(View.VISIBLE);
        // The countdown only matters for an empty list, since the timeout layout can only show
        // when there are no rows.
        if (isListEmpty()) {
            startCountdown();
        }
        // Sends an empty parameter map. The result comes back asynchronously in
        // RadarQueryCallback.done.
        ParseCloud.callFunctionInBackground("radarQuery", new HashMap<String, Object>(),
                new RadarQueryCallback(this));
    }

    private boolean isListEmpty() {
        // True while no adapter exists or the adapter reports no rows. fillAdapter adds rows even
        // when no users were found.
        if (adapter == null) {
            return true;
        } else {
            return adapter.isEmpty();
        }
    }

    final void showOperatorNotification() {
        // The notification id is the hash of a per-user tag, so it is the same on every call for
        // that user.
        String tag = "partnerIdOperator" + ParseUser.getCurrentUser().getObjectId();
        int notificationID = tag.hashCode();

        try {
            Answer answer = OperatorHelper.getWelcomeAnswer(getActivity(), true);
            OperatorHelper.sendOperatorMessage(getActivity(), answer.getLocalText());
            NewFacesApp.incrementUnreadMessages(getActivity(), ParseUser.getCurrentUser().getObjectId(), tag, 1);

            // Uses the action this fragment registers for in onResume, sent only within the app.
            Intent intent = new Intent("actionTypeReceivedNewMessage");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            // Once set, RadarQueryCallback stops posting OperatorNotificationRunnable. If an
            // earlier step throws, the flag stays unset and the next successful query tries again.
            NewFacesApp.setGotOperatorMessage(NewFacesApp.getInstance(), ParseUser.getCurrentUser().getObjectId());

            Intent operatorIntent = new Intent(getActivity(), OperatorChatActivity.class);
            String toUserName = getString(R.string.notification_new_conversation_operator);
            String message = getString(R.string.notification_new_conversation_message_operator);
            Bitmap interactiveDefaultIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.img_lois);
            PushMessageReceiver.showNotification(getActivity(), operatorIntent, notificationID, toUserName, message,
                    interactiveDefaultIcon, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the users JSON into Person objects. Missing fields become empty strings, 0, or a 0,0
     * location. A parse error stops the loop and returns the people parsed so far.
     */
    ArrayList<Person> parseUsers(String strJsonArray) {
        // The returned list is never null. Text that is not a JSON array gives an empty list.
        ArrayList<Person> personList = new ArrayList<Person>();

        try {
            JSONArray jArray = new JSONArray(strJsonArray);
            AppLog.log(TAG, "Users to parse: " + jArray.length());
            for (int i = 0; i < jArray.length(); i++) {
                AppLog.log(TAG, jArray.getJSONObject(i).toString());
                JSONObject jPerson = jArray.getJSONObject(i);
                Person person = new Person();
                person.setName(jPerson.optString("name", ""));
                person.setObjectId(jPerson.optString("objectId", ""));
                person.setGender(jPerson.optInt("gender", 0));
                // A missing picture object gives an empty thumbnail URL rather than null.
                JSONObject thumbPicture = jPerson.optJSONObject("thumbPicture");
                if (thumbPicture != null) {
                    person.setThumbUrl(thumbPicture.optString("url", ""));
                } else {
                    person.setThumbUrl("");
                }
                JSONObject jGeoPoint = jPerson.optJSONObject("location");
                if (jGeoPoint != null) {
                    person.setLocation(new ParseGeoPoint(jGeoPoint.optDouble("latitude", 0.0),
                            jGeoPoint.optDouble("longitude", 0.0)));
                } else {
                    person.setLocation(new ParseGeoPoint(0.0, 0.0));
                }
                ArrayList<String> blockedIds = new ArrayList<String>();
                JSONArray jBlockedIds = jPerson.optJSONArray("blockedUsers");
                // Missing or empty "blockedUsers" and "favoritedUsers" arrays give empty lists.
                // Missing entries become empty strings.
                if (jBlockedIds != null && jBlockedIds.length() > 0) {
                    for (int j = 0; j < jBlockedIds.length(); j++) {
                        blockedIds.add(jBlockedIds.optString(j, ""));
                    }
                }
                person.setBlockedUsers(blockedIds);
                ArrayList<String> favoritedIds = new ArrayList<String>();
                JSONArray jFavoritedIds = jPerson.optJSONArray("favoritedUsers");
                if (jFavoritedIds != null && jFavoritedIds.length() > 0) {
                    for (int j = 0; j < jFavoritedIds.length(); j++) {
                        favoritedIds.add(jFavoritedIds.optString(j, ""));
                    }
                }
                person.setFavoritedUsers(favoritedIds);

                personList.add(person);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return personList;
    }

    final void fillAdapter() {
        // Old rows are cleared first, so each result fully replaces the list.
        adapter.clear();
        adapter.notifyDataSetChanged();
        AppLog.log(TAG, "Filling adapter with " + foundUsers.size() + " found users");

        boolean isSpecialAdded = false;
        boolean isTwitterAdded = false;

        CandidateList list = new CandidateList();
        ArrayList<Candidate> cList = new ArrayList<Candidate>();
        // The first row holds up to six users, indices 0 to 5.
        for (int i = 0; i < 6; i++) {
            if (foundUsers.size() > i) {
                cList.add(new Candidate(1, foundUsers.get(i)));
            }
        }

        // Pads a short first row with the operator item (type 3), then the share item (type 2).
        // Example with 5 users: [u0..u4, operator], which leaves the share item for a row of its
        // own below.
        if (cList.size() < 6) {
            AppLog.log(TAG, "Adding operator item to first row");
            cList.add(new Candidate(3, null));
            isSpecialAdded = true;
        }
        if (cList.size() < 6) {
            AppLog.log(TAG, "Adding share item to first row");
            cList.add(new Candidate(2, null));
            isTwitterAdded = true;
        }

        list.setCandidates(cList);
        adapter.addItem(list);

        if (foundUsers.size() >= 6) {
            // Later rows take three users each, starting at index 6, and a short last row is
            // padded the same way. Example with 8 users: row two is [u6, u7, operator], then a
            // share-only row follows. Example with 9 users: row two is [u6, u7, u8], then
            // [operator, share].
            for (int i = 6; i < foundUsers.size(); i = i + 3) {
                CandidateList rowItem = new CandidateList();
                ArrayList<Candidate> rowCandidates = new ArrayList<Candidate>();
                rowCandidates.add(new Candidate(1, foundUsers.get(i)));
                if (foundUsers.size() > i + 1) {
                    rowCandidates.add(new Candidate(1, foundUsers.get(i + 1)));
                }
                if (foundUsers.size() > i + 2) {
                    rowCandidates.add(new Candidate(1, foundUsers.get(i + 2)));
                }

                if (rowCandidates.size() < 3) {
                    AppLog.log(TAG, "Adding operator item to last row");
                    rowCandidates.add(new Candidate(3, null));
                    isSpecialAdded = true;
                }
                if (rowCandidates.size() < 3) {
                    AppLog.log(TAG, "Adding share item to last row");
                    rowCandidates.add(new Candidate(2, null));
                    isTwitterAdded = true;
                }
                rowItem.setCandidates(rowCandidates);
                adapter.addItem(rowItem);
            }
        }

        // Makes sure the operator and share items each appear exactly once. With exactly 6 users,
        // the loop adds nothing and this adds [operator, share].
        if (isSpecialAdded == false) {
            AppLog.log(TAG, "Creating new row for operator and share item");
            CandidateList rowItem = new CandidateList();
            ArrayList<Candidate> rowCandidates = new ArrayList<Candidate>();
            rowCandidates.add(new Candidate(3, null));
            rowCandidates.add(new Candidate(2, null));
            rowItem.setCandidates(rowCandidates);
            adapter.addItem(rowItem);
        } else if (isTwitterAdded == false) {
            AppLog.log(TAG, "Creating new row for share item");
            CandidateList rowItem = new CandidateList();
            ArrayList<Candidate> rowCandidates = new ArrayList<Candidate>();
            rowCandidates.add(new Candidate(2, null));
            rowItem.setCandidates(rowCandidates);
            adapter.addItem(rowItem);
        }

        // Every fill ends with one empty CandidateList row. With 0 users the rows are [operator,
        // share] and this empty row.
        CandidateList rowItem = new CandidateList(); //Dummy Item
        adapter.addItem(rowItem);

        adapter.notifyDataSetChanged();

        // A result has arrived, so the progress bar, countdown and timeout view are all cleared.
        progressBar.setVisibility(View.INVISIBLE);
        cancelCountdown();
        setTimeoutVisible(false);
    }

    /*
    * Replacing Fragment using fragment Transaction
    **/
    public void showFragment(final Fragment fragment, final int attempt) {
        try {
            // While the activity is missing, FragmentRetry is posted after 100 ms with the current
            // attempt. From attempt 8 on, it only logs. A null fragment is logged and not shown.
            if (attempt < 8) {
                if (fragment != null) {
                    if (this.getActivity() != null) {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame_container, fragment);
                        fragmentTransaction.commit();
                    } else {
                        new Handler().postDelayed(new FragmentRetry(this, attempt, fragment), 100);
                    }
                } else {
                    AppLog.error(TAG, "Error in creating fragment - Fragment was null");
                }
            } else {
                AppLog.error(TAG, "Error in creating fragment - Activity was null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReceiver() {
        // Uses the attached activity's context. The receiver is registered only while the fragment
        // is resumed.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        receiver = new VisibilityReceiver(this);
    }

    /**
     * Any previous timer is cancelled first, so only one periodic RadarRefreshTimerTask runs at a
     * time.
     */
    private void scheduleRefreshTimer() {
        // Both branches schedule the same task at AppConfig.refreshIntervalMs. The first run waits
        // one full interval, since onResume has just forced a refresh. java.util.Timer runs
        // RadarRefreshTimerTask on its own background thread, not the main thread.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RadarRefreshTimerTask(this), AppConfig.refreshIntervalMs, AppConfig.refreshIntervalMs);
        } else {
            refreshTimer.cancel();
            refreshTimer = new Timer();
            refreshTimer.schedule(new RadarRefreshTimerTask(this), AppConfig.refreshIntervalMs, AppConfig.refreshIntervalMs);
        }
    }

}
