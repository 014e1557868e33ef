/*
 * Settings screen that shows the current Parse user's preferences as switches and a four-step
 * meetup seek bar, and writes changes back through ProfileSettings. onCreateView reads the current
 * user and binds the views. Each onResume first loads the stored values into the controls with
 * listeners detached, then attaches the listeners, so only the user's own changes reach the
 * listener classes. Those listeners hold this fragment and read its package-private fields
 * directly: user, the switches, meetupSeekBar and seekBarProgress. The options menu adds a
 * sign-out action.
 */
package io.newfaces.radar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.AppLog;
import io.newfaces.util.ProfileSettings;

public class SettingsFragment extends Fragment {

    /**
     * Log tag, also used by VisibilityCheckedListener.
     */
    static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Package-private so the listener classes in this package can read and reset these switches.
     */
    Switch visibilitySwitch;
    Switch visibilityNotificationSwitch;
    Switch notificationsSwitch;
    Switch hideBlockedSwitch;
    Switch newFacesNotificationsSwitch;
    Switch favoriteNotificationsSwitch;
    private LinearLayout chatBackgroundLayout;

    private LinearLayout seekBarLayout;
    private Button upgradeButton;
    private TextView meetupText;

    /**
     * Set in onCreateView from ParseUser.getCurrentUser() and read by loadSettings and every
     * listener.
     */
    ParseUser user;

    /**
     * Kept in a field rather than created in attachListeners, so MeetupSeekBarListener can
     * reattach this same instance after muting the switch.
     */
    CompoundButton.OnCheckedChangeListener newFacesChangeListener = new NewFacesCheckedListener(this);


    SeekBar meetupSeekBar;
    /**
     * Seek bar value at the start of the current drag, written and compared by
     * MeetupSeekBarListener.
     */
    int seekBarProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is not invoked and the sign-out item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        user = ParseUser.getCurrentUser();
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Loading must come before attaching. If a listener were attached, setChecked would run it
        // and save and log values that were only read from storage.
        loadSettings();
        attachListeners();

    }

    @Override
    public void onStart() {
        super.onStart();
        NewFacesApp.getInstance().sendScreenView("SettingsScreen");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.signout_action) {

            ProfileSettings.goOffline(getActivity());
            NewFacesApp.getInstance().sendEvent("user", "logout", "from_settings", null);

        }

        // The super result is returned for every item, sign-out included; Fragment's default
        // result is false.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Only looks up the views. Their values and listeners are applied later, in onResume.
     */
    public void bindViews(View view) {

        this.visibilitySwitch = (Switch) view.findViewById(R.id.settingsSwitchVisibility);
        this.visibilityNotificationSwitch = (Switch) view.findViewById(R.id.settingsSwitchVisibilityNotification);
        this.notificationsSwitch = (Switch) view.findViewById(R.id.settingsSwitchNotifications);
        this.hideBlockedSwitch = (Switch) view.findViewById(R.id.settingsSwitchHideBlockedContacts);
        this.newFacesNotificationsSwitch = (Switch) view.findViewById(R.id.settingsSwitchNewFacesNotifications);
        this.favoriteNotificationsSwitch = (Switch) view.findViewById(R.id.settingsSwitchFavoriteNotifications);
        this.meetupSeekBar = (SeekBar) view.findViewById(R.id.seek_bar_meetup_notifications);
        this.meetupText = (TextView) view.findViewById(R.id.tvMeetupNotifications);
        this.chatBackgroundLayout = (LinearLayout) view.findViewById(R.id.layoutChatBackground);
        this.seekBarLayout = (LinearLayout) view.findViewById(R.id.layoutSeekbar);
        this.upgradeButton = (Button) view.findViewById(R.id.settingsButtonUpgradeToPro);


    }

    /**
     * Listeners from an earlier resume are still attached at this point, so they must be cleared
     * before any setChecked below.
     */
    private void loadSettings() {
        //	detach listener first
        visibilitySwitch.setOnCheckedChangeListener(null);
        visibilityNotificationSwitch.setOnCheckedChangeListener(null);
        newFacesNotificationsSwitch.setOnCheckedChangeListener(null);
        favoriteNotificationsSwitch.setOnCheckedChangeListener(null);
        hideBlockedSwitch.setOnCheckedChangeListener(null);
        notificationsSwitch.setOnCheckedChangeListener(null);

        //	set visibility notification
        boolean visibilityNotification = ProfileSettings.isVisibilityNotificationEnabled(user);
        visibilityNotificationSwitch.setChecked(visibilityNotification);

        // set notifications
        boolean deviceNotifications = user.getBoolean("deviceNotificationsEnabled");
        notificationsSwitch.setChecked(deviceNotifications);

        //	hide blocked users
        boolean hideBlocked = user.getBoolean("hideBlockedUsers");
        hideBlockedSwitch.setChecked(hideBlocked);

        //	new faces push notifications
        boolean newFacesNotifications = user.getBoolean("newFacesPushNotificationsEnabled");
        newFacesNotificationsSwitch.setChecked(newFacesNotifications);

        //	favorite faces push notifications
        boolean favoriteNotifications = user.getBoolean("favoritePushNotificationsEnabled");
        favoriteNotificationsSwitch.setChecked(favoriteNotifications);

        // The bar is only dimmed to match the new-faces switch; it is not disabled.
        if (newFacesNotifications) setMeetupAlpha(true);
        else setMeetupAlpha(false);

        //  set the meet-up notifications label and progress
        int progress;
        // A missing count defaults to 1 rather than 0, so a user with no stored value sees the
        // green bar and the singular one-meetup text instead of the off label.
        if (user.getNumber("numberNewFacesNotifications") != null) {
            progress = user.getInt("numberNewFacesNotifications");
        } else {
            progress = 1;
        }
        updateMeetupLabel(progress);
        meetupSeekBar.setProgress(progress);
        // The same label and colours are applied again 200 ms later through
        // MeetupProgressRunnable, posted to this thread's looper with the loaded value.
        new Handler().postDelayed(new MeetupProgressRunnable(this, progress), 200);

        //	set the visibility switch
        if (ProfileSettings.isVisibleNow(user, getActivity())) {
            visibilitySwitch.setChecked(true);
            AppLog.log(TAG, "on and visible until time in future");
        } else {
            visibilitySwitch.setChecked(false);
        }

        // Pro users get no upgrade button. Because this runs on every resume, the button hides
        // after an upgrade made on another screen.
        if (NewFacesApp.isProVersion(getActivity())) {
            upgradeButton.setVisibility(View.GONE);
        } else {
            upgradeButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called after loadSettings. New click listener objects are created on every call, while the
     * check and seek listeners are the fields built with the fragment.
     */
    public void attachListeners() {
        //	attach listener
        visibilitySwitch.setOnCheckedChangeListener(visibilityChangeListener);
        visibilityNotificationSwitch.setOnCheckedChangeListener(visibilityNotificationChangeListener);
        notificationsSwitch.setOnCheckedChangeListener(notificationsChangeListener);
        hideBlockedSwitch.setOnCheckedChangeListener(hideBlockedChangeListener);
        newFacesNotificationsSwitch.setOnCheckedChangeListener(newFacesChangeListener);
        meetupSeekBar.setOnSeekBarChangeListener(meetupSeekBarListener);
        favoriteNotificationsSwitch.setOnCheckedChangeListener(favoriteChangeListener);

        chatBackgroundLayout.setOnClickListener(new ChatBackgroundClickListener(this));

        upgradeButton.setOnClickListener(new UpgradeClickListener(this));

    }

    /**
     * Field initializers run when the fragment is constructed, before any lifecycle method, so
     * these exist by the time attachListeners reads them even though they are declared below it.
     */
    CompoundButton.OnCheckedChangeListener favoriteChangeListener = new FavoriteCheckedListener(this);
    CompoundButton.OnCheckedChangeListener visibilityChangeListener = new VisibilityCheckedListener(this);
    CompoundButton.OnCheckedChangeListener visibilityNotificationChangeListener = new VisibilityNotificationCheckedListener(this);
    CompoundButton.OnCheckedChangeListener notificationsChangeListener = new ChatNotificationsCheckedListener(this);
    CompoundButton.OnCheckedChangeListener hideBlockedChangeListener = new HideBlockedCheckedListener(this);
    SeekBar.OnSeekBarChangeListener meetupSeekBarListener = new MeetupSeekBarListener(this);

    /**
     * Maps progress 0 to 3 to a thumb, track colour and text. 0 gives red with the off text, 1
     * gives green with the singular text, and 2 and 3 give blue and yellow with the plural text
     * filled with the count. Any other value changes nothing.
     */
    void updateMeetupLabel(int progress) {
        switch (progress) {
            case 0:
                meetupSeekBar.setThumb(getResources().getDrawable(R.drawable.slider_handle_red));
                meetupSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red));
                this.meetupText.setText(getString(R.string.settings_meetup_notifications_0));
                break;
            case 1:
                meetupSeekBar.setThumb(getResources().getDrawable(R.drawable.slider_handle_green));
                meetupSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                this.meetupText.setText(getString(R.string.settings_meetup_notifications_singular, 1));
                break;
            case 2:
                meetupSeekBar.setThumb(getResources().getDrawable(R.drawable.slider_handle_blue));
                meetupSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_blue));
                this.meetupText.setText(getString(R.string.settings_meetup_notifications_plural, 2));
                break;
            case 3:
                meetupSeekBar.setThumb(getResources().getDrawable(R.drawable.slider_handle_yellow));
                meetupSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_yellow));
                this.meetupText.setText(getString(R.string.settings_meetup_notifications_plural, 3));
                break;
        }

    }

    /**
     * Only changes transparency, 1.0 when enabled and 0.3 when not; the bar still accepts touches
     * either way.
     */
    void setMeetupAlpha(boolean enabled) {
        if (enabled) seekBarLayout.setAlpha(1.0F);
        else seekBarLayout.setAlpha(0.3F);
    }


}
