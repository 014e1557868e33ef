/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a frame container whose fragment
 * is replaced when drawer or navigation items are chosen. onCreate binds the views, starts the
 * config and server-time fetches, builds the drawer, decides pro status (setting up billing when
 * free pro is absent or expired) and, on a fresh start, checks the Parse installation and login
 * state. That check either registers the installation or updates it and then shows the radar or
 * the empty-profile screen. Asynchronous results go to callback objects constructed with this
 * activity. The drawer layout, toolbar and title are static so the static selectNavigationItem and
 * setToolbarTitle can reach them; findViews must run before either is used.
 */
package io.newfaces.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.adapter.DrawerAdapter;
import io.newfaces.adapter.EntryAdapter;
import io.newfaces.billing.util.BillingHelper;
import io.newfaces.layout.MyTextView;
import io.newfaces.main.NewFacesApp;
import io.newfaces.model.ShareOption;
import io.newfaces.radar.AboutFragment;
import io.newfaces.radar.FavoritesFragment;
import io.newfaces.radar.ProfileFragment;
import io.newfaces.radar.RadarFragment;
import io.newfaces.radar.SettingsFragment;
import io.newfaces.util.AppLog;
import io.newfaces.util.AppVersion;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.FeedbackUtils;
import io.newfaces.util.NetworkChecker;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;

import rating.app.prompt.AppRater;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends ActionBarActivity {


    /**
     * Shown by checkLoginState and registerInstallation while a Parse installation save runs;
     * public and static so code outside this instance can reach it, since this class never
     * dismisses it.
     */
    public static ProgressDialog progressDialog;
    public DrawerAdapter drawerAdapter;

    static final String TAG = MainActivity.class.getSimpleName();
    Dialog shareDialog;
    BillingHelper billingHelper;
    /**
     * Static, like toolbar and toolbarTitle below, so selectNavigationItem can use them without an
     * instance; each onCreate overwrites them with the newest activity's views.
     */
    static DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Six plain Object entries give the drawer six rows; selectDrawerItem acts on positions 0, 2,
     * 3, 4 and 5.
     */
    private ArrayList<Object> drawerItems;
    /**
     * Read from the launching intent's "fromNotification" extra; stays false when the intent has
     * no extras or lacks that key.
     */
    boolean cameFromNotification;

    private BroadcastReceiver syncedConfigReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private static Toolbar toolbar;
    private static MyTextView toolbarTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before the toolbar block below, which writes to toolbarTitle bound here.
        findViews();

        // fetchServerTime first resets the stored client-server offset to 0, so checkProStatus
        // below uses 0 unless the time callback has already stored another value.
        NewFacesApp.fetchConfig(this);
        fetchServerTime();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbarTitle.setText(getString(R.string.app_name));
            setSupportActionBar(toolbar);
        }

        setupDrawer();

        checkProStatus();

        // The login check runs only on a fresh start; when the activity is recreated from saved
        // state, the fragment manager restores the shown fragment instead.
        if (savedInstanceState == null) {
            if (ProfileSettings.isFacebookUser()) {
                checkLoginState();
            } else {
                checkLoginState();
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cameFromNotification = extras.getBoolean("fromNotification");
        }
        if (cameFromNotification) {
            // Opening from a notification passes 1 to ProfileSettings.changeVisibility.
            ProfileSettings.changeVisibility(1, this);
        }

        // Launch Google Play page asking for a rating (triggered after
        // some days and some app launches)
        launchAppRater();

        // Creates the receiver and broadcast manager; onResume, which always follows onCreate,
        // registers it with them.
        initSyncReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so config broadcasts arrive only
        // while the screen is in the foreground.
        registerSyncedConfigReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            localBroadcastManager.unregisterReceiver(syncedConfigReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // billingHelper stays null when checkProStatus found a still-valid free pro or threw
            // before setting up billing; the finally block makes sure super.onDestroy runs even if
            // dispose throws.
            if (billingHelper != null) {
                billingHelper.dispose();
            }
            billingHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    private void registerSyncedConfigReceiver() {
        IntentFilter syncedConfigFilter = new IntentFilter();
        // Only local broadcasts with this exact action string reach syncedConfigReceiver.
        syncedConfigFilter.addAction("actionTypeSyncedConfig");
        localBroadcastManager.registerReceiver(syncedConfigReceiver,
                syncedConfigFilter);
    }

    private void initSyncReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        syncedConfigReceiver = new MainSyncReceiver(this);
    }

    private void findViews() {

        drawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title view is searched inside the toolbar, so the layout must contain R.id.toolbar
        // or this line throws.
        toolbarTitle = (MyTextView) toolbar.findViewById(R.id.tvToolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
    }

    private void setupDrawer() {

        // Set the list's click listener
        drawerList.setOnItemClickListener(new MainDrawerItemClickListener(this));
        drawerItems = new ArrayList<>();
        drawerItems.add(new Object());
        drawerItems.add(new Object());
        drawerItems.add(new Object());
        drawerItems.add(new Object());
        drawerItems.add(new Object());
        drawerItems.add(new Object());
        drawerAdapter = new DrawerAdapter(this,
                android.R.layout.simple_list_item_1, drawerItems);
        drawerList.setAdapter(drawerAdapter);

        // Init drawer toggle to open/close drawer
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle receives drawer open and close events so the toolbar's drawer icon follows
        // the drawer's state.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void initBilling() {

        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
        billingHelper = new BillingHelper(MainActivity.this, base64EncodedPublicKey);
        billingHelper.startSetup(new MainBillingSetupListener(this));
    }

    /**
     * Compares integer version codes, not names; with no stored Play Store code the default 0
     * never exceeds the installed code, so no dialog appears. Example: installed code 12, stored
     * code 14 gives 12 < 14, so the dialog shows the stored and installed version names.
     */
    final void checkForUpdate() {

        String latestVersionNamePlayStore = PreferenceHelper.getString(
                "keyPrefCurrentVersionNamePlayStore", "", this);
        int latestVersionCodePlayStore = PreferenceHelper.getInt(
                "keyPrefCurrentVersionCodePlayStore", 0, this);
        String currentVersion = AppVersion.getVersionName(this);
        int currentVersionCode = AppVersion.getVersionCode(this);
        if (currentVersionCode < latestVersionCodePlayStore) {
            DialogHelper.showDialog(this, getString(R.string.app_update_dialog_button),
                    getString(R.string.app_update_dialog_title),
                    getString(R.string.app_update_dialog_message, latestVersionNamePlayStore,
                            currentVersion), false, new UpdateDialogListener(
                    this));
        }
    }

    /**
     * A won free pro counts only until freeProValidUntil, compared against the client clock
     * shifted by the stored server offset. Example: client time 10:00:00 with an offset of +60000
     * ms is compared as 10:01:00, so an expiry of 10:00:30 turns pro off and starts billing. Any
     * exception, such as no current user or a null expiry date, is printed and leaves billing
     * unset.
     */
    private void checkProStatus() {

        try {
            ParseUser currentUser = ParseUser.getCurrentUser();
            boolean wonFreePro = currentUser.getBoolean("wonFreePro");
            if (wonFreePro) {
                Date freeProvalidUntil = currentUser
                        .getDate("freeProValidUntil");
                if (freeProvalidUntil.after(new Date(new Date().getTime()
                        + PreferenceHelper.getLong(
                                "keyPrefTimeDifferenceBetweenClientAndServerMs",
                                0L, this)))) {
                    NewFacesApp.setProVersion(this, true);
                } else {
                    NewFacesApp.setProVersion(this, false);
                    initBilling();
                }
            } else {
                initBilling();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Launch Google Play page asking for a rating (triggered after some days and some app launched)
    private void launchAppRater() {

        // The flag lives on the application instance, so AppRater is told about the launch at most
        // once per process even when this activity is recreated.
        if (!NewFacesApp.getInstance().appRaterCalled) {
            AppLog.log(TAG,
                    "Calling AppRater.app_launched");

            NewFacesApp.getInstance().appRaterCalled = true;
            AppRater.appLaunched(this, 7, 7, 14, 14);
        } else {
            AppLog.log(TAG,
                    "Not calling AppRater.app_launched");
        }
    }

    /**
     * Sets the local pro flag first, then writes "isPro" to the Parse user and saves it in the
     * background with a callback.
     */
    void setProStatus(boolean value) {

        NewFacesApp.setProVersion(this, value);
        ParseUser currentUser = ParseUser.getCurrentUser();
        currentUser.put("isPro", value);
        currentUser.saveInBackground(new MainProStatusCallback(this));
    }

    /**
     * Only positions 0 and 5 produce a fragment to show; positions 2, 3 and 4 run an action and
     * leave fragment null, as does any other position, so the else branch below logs.
     */
    void selectDrawerItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0: // Profile
                toolbarTitle.setText(R.string.toolbar_profile);
                fragment = ProfileFragment.newInstance(false);
                break;
            case 2:
                showShareDialog();
                // The analytics label follows the subscription: pro with a free user sends
                // free_subscription, pro otherwise sends pro_subscription, and non-pro sends
                // basic.
                if (NewFacesApp.isProVersion(this)) {
                    if (NewFacesApp.isFreeUser()) {
                        NewFacesApp.getInstance().sendEvent(
                                "viral", "radar_share_click",
                                "free_subscription", null);
                    } else {
                        NewFacesApp.getInstance().sendEvent(
                                "viral", "radar_share_click",
                                "pro_subscription", null);
                    }
                } else {
                    NewFacesApp.getInstance().sendEvent(
                            "viral", "radar_share_click",
                            "basic", null);
                }
                break;
            case 3:
                FeedbackUtils.sendFeedback(this);
                NewFacesApp.getInstance().sendEvent(
                        "external", "menu_feedback_click", null,
                        null);
                break;
            case 4:
                AppRater.rateNow(this);
                NewFacesApp.getInstance().sendEvent(
                        "external", "menu_rate_click", null,
                        null);
                break;
            case 5:
                toolbarTitle.setText(R.string.toolbar_about);
                fragment = new AboutFragment();
                NewFacesApp.getInstance()
                        .sendEvent("usage", "menu_about_click",
                                null, null);
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        } else {
            AppLog.error(TAG, "Error in creating fragment");
        }
    }

    private void showShareDialog() {

        showShareChooser(this, new ShareItemClickListener(this));
    }

    private void showShareChooser(final Activity context, AdapterView.OnItemClickListener onItemClickListener) {

        // items and icons are parallel arrays read with the same index below, so they must keep
        // the same length and order.
        final CharSequence[] items = new CharSequence[]{
                context.getString(R.string.button_facebook), context.getString(R.string.button_whatsapp),
                context.getString(R.string.button_other)
        };

        final int[] icons = new int[]{R.drawable.fb_icon, R.drawable.whatsapp_icon,
                R.drawable.ic_action_share};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Creates a list of dialog options
        List<ShareOption> entryList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // The cast holds because getString returns a String.
            entryList.add(new ShareOption((String) items[i], icons[i]));
        }

        final ListView modeList = new ListView(context);
        EntryAdapter adapter = new EntryAdapter(context, R.layout.list_item_entry, entryList);
        modeList.setAdapter(adapter);
        modeList.setOnItemClickListener(onItemClickListener);
        builder.setView(modeList);
        shareDialog = builder.create();
        shareDialog.setTitle(context.getString(R.string.share_title));
        // The dialog is made non-focusable while it is shown and takes the activity's system UI
        // visibility, so showing it does not change the state of the system bars; clearing the
        // flag afterwards lets the list take touches and focus again.
        shareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        shareDialog.show();
        shareDialog.getWindow().getDecorView()
                .setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Closes the drawer first, then swaps the fragment. Position 0 also inflates the radar menu
     * into the toolbar; position 1 shows favorites only for pro users and otherwise opens
     * UpgradeToProActivity, leaving fragment null so the error log runs.
     */
    public static void selectNavigationItem(int position, MainActivity activityRef) {

        drawerLayout.closeDrawers();

        Fragment fragment = null;

        switch (position) {
            case 0:
                toolbarTitle.setText(R.string.toolbar_here_and_now);
                toolbar.inflateMenu(R.menu.menu_here_and_now);
                fragment = new RadarFragment();
                break;
            case 1:
                if (NewFacesApp.isProVersion(activityRef)) {
                    toolbarTitle.setText(R.string.toolbar_favorites);
                    fragment = new FavoritesFragment();
                } else {
                    activityRef.startActivity(new Intent(activityRef,
                            UpgradeToProActivity.class));
                }
                break;
            case 2: // settings
                toolbarTitle.setText(R.string.toolbar_settings);
                fragment = new SettingsFragment();
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = activityRef.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        } else {
            AppLog.error(TAG, "Error in creating fragment");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // Called after state restore so the drawer icon matches whether the drawer was left open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its icon stays correct.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        // The toggle consumes the home item, opening or closing the drawer, before the base class
        // sees it.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Until an installation save has been recorded, registers one when online or shows a
     * no-connection dialog. After that, a currently-logged-in flag (default true) updates and
     * saves the installation through MainPostSaveCallback; otherwise showHomeOrProfile runs at
     * once. In both later cases saveUserProfile also runs.
     */
    private void checkLoginState() {

        boolean parseInstallationWasSaved = PreferenceHelper.getBoolean(
                "keyPrefParseInstallationCouldBeSaved", false, this);

        if (!parseInstallationWasSaved) {
            if (NetworkChecker.isConnected(this)) {
                registerInstallation();
            } else {
                DialogHelper.showInfoDialog(
                        this,
                        getString(R.string.dialog_title_info),
                        getString(R.string.dialog_message_no_connection),
                        false);
            }
        } else {
            // If is currently logged in, save installation data
            boolean currentlyLoggedIn = PreferenceHelper.getBoolean(
                    "keyPrefCurrentlyLoggedIn", true, this);
            if (currentlyLoggedIn) {
                // Indeterminate and not cancelable, so the user cannot dismiss it while the save
                // runs.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.connecting),
                        true, false);
                // Save the current installation.
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();

                installation.put("isLoggedIn", true);
                installation.put(
                        "userId",
                        ParseUser.getCurrentUser().getObjectId());
                installation.put(
                        "pushNotificationsEnabled", true); // Save preference
                installation.put("deviceModel",
                        Build.MANUFACTURER + " - " + Build.MODEL);
                installation.saveInBackground(new MainPostSaveCallback(this));
                // Send GA event
                if (ProfileSettings.isFacebookUser()) {
                    NewFacesApp.getInstance().sendEvent("user",
                            "login", "fb_user", null);
                } else {
                    NewFacesApp.getInstance().sendEvent("user",
                            "login", "user", null);
                }
            } else {

                showHomeOrProfile();
            }

            saveUserProfile();
        }
    }

    private void registerInstallation() {

        progressDialog = ProgressDialog.show(this, "", getString(R.string.connecting), true, false);
        ParseInstallation.getCurrentInstallation().saveInBackground(new MainInstallationSaveCallback(this));

        if (ProfileSettings.isFacebookUser()) {
            NewFacesApp.getInstance().sendEvent("user",
                    "register_via_fb", null, null);
        } else {
            NewFacesApp.getInstance().sendEvent("user",
                    "register_via_email", null, null);
        }

    }

    /**
     * Writes the device model and, when a free pro was won locally, copies its expiry time in ms
     * (default 0 is the epoch), slot (default 1) and flag onto the user. It then clears the local
     * flag so the copy happens once and saves the user in the background without a callback.
     */
    final void saveUserProfile() {

        ParseUser currentUser;
        currentUser = ParseUser.getCurrentUser();

        currentUser.put(
                "deviceModel",
                Build.MANUFACTURER + " - " + Build.MODEL);

        // If user has won a free pro version, add all info to his profile
        boolean addedFreePro = PreferenceHelper.getBoolean(
                "keyPrefWonFreeProVersion", false, this);
        if (addedFreePro) {
            currentUser.put("wonFreePro", true);
            currentUser.put("freeProValidUntil",
                    new Date(
                            PreferenceHelper
                                    .getLong("keyPrefFreeProVersionValidUntil",
                                            0L, this)));
            currentUser.put("freeProSlotNumber",
                    PreferenceHelper.getInt(
                            "keyPrefFreeProVersionSlot", 1, this));
            NewFacesApp.setProVersion(this, true);
            PreferenceHelper.putBoolean("keyPrefWonFreeProVersion",
                    false, this);
            // Starts the FirstUserLocation lookup with a retry count of 0; the count travels with
            // MainFetchCallback.
            queryFirstUserLocation(0);
        }
        currentUser.saveInBackground();

    }


    /**
     * Queries FirstUserLocation by the objectId stored in preferences and hands the first match,
     * and retryCount, to MainFetchCallback; exceptions while building the query are printed.
     */
    final void queryFirstUserLocation(final int retryCount) {

        try {
            // Get current user's FirstUserLocation's objectId (if it exists)
            String firstUserLocationObjectId = PreferenceHelper.getString(
                    "keyPrefFirstUserLocationObjectId", "", this);
            ParseQuery<ParseObject> query = ParseQuery
                    .getQuery("FirstUserLocation");
            query.whereEqualTo("objectId", firstUserLocationObjectId);
            query.getFirstInBackground(new MainFetchCallback(this,
                    retryCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the object with the current user's id and replaces its ACL with one giving that user
     * read access only, since a new ParseACL grants nothing else; saveEventually queues the save
     * even when offline.
     */
    void setOwnerAcl(ParseObject pObj) {

        pObj.put("userId", ParseUser
                .getCurrentUser().getObjectId());
        ParseACL acl = new ParseACL();
        acl.setReadAccess(ParseUser.getCurrentUser()
                .getObjectId(), true);
        pObj.setACL(acl);
        pObj.saveEventually();
    }

    /**
     * Clears the currently-logged-in flag, so later fresh starts skip the installation update in
     * checkLoginState. Users with a set profile get the radar; others go to EmptyProfileActivity,
     * and finish removes this screen from the back stack.
     */
    final void showHomeOrProfile() {
        // Set currently logged in flag
        if (PreferenceHelper.getBoolean(
                "keyPrefCurrentlyLoggedIn", true, this)) {
            PreferenceHelper.putBoolean(
                    "keyPrefCurrentlyLoggedIn", false, this);
        }

        // Check if user's profile has already been set and, if so, show the radar
        ParseUser currentUser = ParseUser.getCurrentUser();
        boolean alreadySetProfile = currentUser.getBoolean("alreadySetProfile");

        if (alreadySetProfile) {
            toolbarTitle.setText(R.string.toolbar_here_and_now);

            toolbar.inflateMenu(R.menu.menu_here_and_now);
            Fragment fragment = new RadarFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        } else {
            startActivity(new Intent(this, EmptyProfileActivity.class));
            finish();
        }

    }

    private void fetchServerTime() {
        // Resets the offset to 0 before the cloud call, so no earlier offset is used while the new
        // one is pending.
        PreferenceHelper.putLong(
                "keyPrefTimeDifferenceBetweenClientAndServerMs",
                0L, getApplicationContext());
        HashMap<String, String> timeParams = new HashMap<>();
        ParseCloud.callFunctionInBackground("getServerTime", timeParams,
                new MainTimeSyncCallback(this));
    }

    /**
     * Static so other classes can set the title; exceptions, such as when no activity has bound
     * toolbarTitle yet, are printed instead of thrown.
     */
    public static void setToolbarTitle(String title) {
        try {
            toolbarTitle.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the drawer rows from drawerItems through the adapter.
     */
    public void refreshDrawerList() {
        drawerAdapter.notifyDataSetChanged();
    }

}
