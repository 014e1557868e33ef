/*
 * Runs the one-to-one chat screen between the signed-in user and one partner, identified by the
 * partnerId extra. Stored messages come from the local message content provider, filtered by
 * conversationId and shown oldest first. Partner and conversation records arrive from Parse
 * through background callbacks, and those callbacks drive the header, send-button and block state.
 * Every text or picture send goes through the same checks: visibility, distance, network, blocking
 * and acceptance quota. After the checks it either calls a cloud function (create or accept a
 * conversation) or saves a Message locally first and then to the cloud. The lifecycle pairs its
 * work: onResume registers the broadcast receiver and starts the refresh timer, and onPause saves
 * the draft, clears the current-conversation preference, cancels the timers and unregisters the
 * receiver.
 */
package io.newfaces.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.newfaces.R;
import io.newfaces.adapter.ChatMessageAdapter;
import io.newfaces.config.AppConfig;
import io.newfaces.database.MyMessageContentProvider;
import io.newfaces.layout.KeyboardAwareEditText;
import io.newfaces.layout.MyTextView;
import io.newfaces.main.NewFacesApp;
import io.newfaces.model.Conversation;
import io.newfaces.model.Message;
import io.newfaces.provider.InternalStorageContentProvider;
import io.newfaces.util.AdRequestFactory;
import io.newfaces.util.LocationUtils;
import io.newfaces.util.AppLog;
import io.newfaces.util.DateUtils;
import io.newfaces.util.DialogHelper;
import io.newfaces.util.FileUtils;
import io.newfaces.util.ImageUtils;
import io.newfaces.util.NetworkChecker;
import io.newfaces.util.PreferenceHelper;
import io.newfaces.util.ProfileSettings;
import io.newfaces.util.StringUtils;
import io.newfaces.util.WordFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * A ListActivity, so the message list is the activity's built-in ListView, reached through
 * getListView and filled through setListAdapter.
 */
public class ChatActivity extends ListActivity {

    static final String logTag = ChatActivity.class.getSimpleName();
    /**
     * Static weak reference to the live instance, so other components can reach the open chat
     * without keeping a finished activity from being collected. onCreate overwrites it, so it
     * points at the most recently created chat.
     */
    public static WeakReference<ChatActivity> instance = null;

    /**
     * Loaded in initAds; the lifecycle methods and the visibility helpers check it for null before
     * using it.
     */
    private AdView adView;

    // Timers
    public static Timer pauseTimer;
    /**
     * Static, so it is shared across chat instances. A java.util.Timer cannot be rescheduled once
     * cancelled, which is why schedulePeriodicRefresh always builds a new Timer.
     */
    public static Timer periodicTimer;

    // Core data
    public ParseUser currentUser;
    /**
     * Read by nearly every check in this class: visibility, blocking, favorites, distance, the
     * cloud parameters and the message ACLs. No method in this class assigns it.
     */
    public ParseUser partnerUser;
    /**
     * Comes from the launching intent. It keys the per-partner draft text, one of the notification
     * ids, the message recipient and the partner's ACL entry.
     */
    String partnerId;
    /**
     * Stays null until a conversation is known. loadMessages and the message rows filter on it.
     */
    String conversationId = null;
    /**
     * Null means no conversation exists yet, so a text send takes the first-message path and a
     * picture send is refused.
     */
    Conversation conversation = null;
    /**
     * Static, and refreshed from the pro-version check in both onCreate and onResume. When true it
     * overrides every request to show the ad.
     */
    static boolean adsDisabled;

    /**
     * Backed by the cursor that loadMessages queries; it replaces the list adapter each time
     * loadMessages runs.
     */
    private ChatMessageAdapter messageAdapter;
    private ContentResolver contentResolver;
    /**
     * Output target for camera captures. Case 3 of onActivityResult reads the picture back from
     * this path, and both launchers delete it before starting.
     */
    private File tempPhotoFile;
    /**
     * Picks the exit route in goBack: a plain back press, or a fresh MainActivity.
     */
    private boolean cameFromRadar;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created once in onCreate. It is registered in every onResume and unregistered in every
     * onPause, so the two calls stay paired.
     */
    private BroadcastReceiver invisibilityReceiver;

    // UI - Buttons & Inputs
    KeyboardAwareEditText inputEditText;
    private ImageView sendButton;
    private ImageView sendPictureButton;
    ImageView blockButton;
    private ImageView exploreButton;
    ImageView favoriteButton;

    // Header
    MyTextView friendNameView;
    MyTextView friendDistanceView;
    CircleImageView friendPictureView;
    /**
     * Its background is swapped by applyBorderStyle to show the distance band or the not-visible
     * state.
     */
    View chatBorderView;
    /**
     * Overlay shown by setSignalLostVisible when the partner is beyond the signal range.
     */
    private LinearLayout signalLostLayout;

    // Location state
    private double distanceKm = 0.0;

    // Progress indicators
    static SmoothProgressBar chatProgressBar;
    /**
     * Shared by all the network flows. Each ProgressDialog.show replaces the reference, so only
     * the latest dialog can be reached through this field.
     */
    ProgressDialog progressDialog;

    // Background
    ImageView backgroundImage;

    // Distance thresholds (in km)
    private static double signalRangeKm;
    /**
     * Static cut-offs filled by initDistanceThresholds from the user's radius. Zone one sits
     * nearest the range edge and zone six nearest the user; because they are static, the most
     * recently created chat sets them for all instances.
     */
    private static double distanceZoneOneKm;
    private static double distanceZoneTwoKm;
    private static double distanceZoneThreeKm;
    private static double distanceZoneFourKm;
    private static double distanceZoneFiveKm;
    private static double distanceZoneSixKm;

    // State flags
    private boolean blockedDialogShown;

    /**
     * Builds the screen from the launching intent. The intent must carry extras with at least
     * partnerId. The heavier setup that depends on the layout is posted to run 300 ms later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Set first so that callbacks started below can already find this instance.
        instance = new WeakReference<ChatActivity>(this);

        // Resets the show-once guard used by handleBlockState, so each new chat screen may show
        // the blocked-you dialog once.
        blockedDialogShown = false;

        // Runs before any view or callback compares distances against the zone fields.
        initDistanceThresholds();

        backgroundImage = (ImageView) findViewById(R.id.ivBackground);
        backgroundImage.setImageResource(NewFacesApp.getBackgroundResource(this, false));

        // Initialize temp file for camera capture
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // External storage when it is mounted, otherwise app-private storage. launchCamera
            // makes the same storage test to choose the capture URI.
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
        contentResolver = getContentResolver();

        // Extract intent data
        Bundle extras = getIntent().getExtras();
        // getExtras must be non-null here; a launch without extras fails on the next line.
        currentUser = ParseUser.getCurrentUser();
        partnerId = extras.getString("partnerId");
        cameFromRadar = extras.getBoolean("cameFromRadar", false);

        // Load existing conversation if available
        if (extras.getString("conversationId") != null) {
            // With a known conversation id the stored messages are shown at once, before any
            // network result arrives.
            conversationId = extras.getString("conversationId");
            loadMessages();
            Log.d(logTag, "the conversationID is: " + conversationId);
        }

        adsDisabled = NewFacesApp.isProVersion(this);

        // Must run before setExploreClickListener, the thumbnail load and the draft restore,
        // because all of them use views bound here.
        bindViews();
        setExploreClickListener();

        // Load partner thumbnail
        String thumbUrl = extras.getString("thumbUrlPicture", "");
        // An empty URL, which is also the default when the extra is missing, leaves the picture
        // view unchanged.
        if (!thumbUrl.isEmpty()) {
            ImageLoader.getInstance().displayImage(thumbUrl, friendPictureView);
        }

        // Restore saved input text
        inputEditText.setText(PreferenceHelper.getString(
                "keyPrefChatEditTextEachConversation" + partnerId, "", this));

        // Finish setup after a short delay
        new Handler().postDelayed(new ChatSetupRunnable(this), 300);

        // Registered after the draft text is restored, so restoring it does not go through these
        // listeners.
        setEditTextListeners();
        // Only creates the manager and the receiver; registration waits for onResume.
        initLocalBroadcast();
    }

    /**
     * Re-applies the per-visit state that onPause tore down: the current conversation id, the
     * active-chat marker, the refresh timer, the receiver and the ad visibility.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adsDisabled = NewFacesApp.isProVersion(this);

        // Only ids longer than one character are recorded. onPause writes an empty string to mean
        // no open chat.
        if (conversationId != null && conversationId.length() > 1) {
            saveCurrentConversationId(conversationId);
        }

        // Marks this pair as the active chat, but only when a user is still signed in.
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            NewFacesApp.setActiveChat(this, user.getObjectId(), partnerId);
        }

        // Clears any notification for this chat, because the user is now looking at it.
        cancelChatNotifications();
        // Restarts the 60 second refresh, which onPause cancelled.
        schedulePeriodicRefresh();

        if (adView != null) {
            adView.resume();
        }

        // Paired with the unregister in onPause; without it, partner-invisible and blocked
        // broadcasts would not reach this screen.
        registerInvisibilityReceiver();
        refreshAdVisibility();
    }

    /**
     * Saves and tears down per-visit state. Every step sits inside a try block, so a failing step
     * only prints its stack trace, and the finally block still runs super.onPause as Android
     * requires.
     */
    @Override
    protected void onPause() {
        Log.d(logTag, "onPause");
        try {
            if (adView != null) {
                adView.pause();
            }

            // Save draft text
            if (partnerId != null) {
                // Saves the draft under the same per-partner key that onCreate reads, so unsent
                // text survives leaving the screen.
                PreferenceHelper.putString(
                        "keyPrefChatEditTextEachConversation" + partnerId,
                        inputEditText.getText().toString(), this);
            }

            // Clear current conversation
            saveCurrentConversationId("");

            // Cancel timers
            if (pauseTimer != null) {
                // A cancelled Timer cannot be reused, so the next onResume builds a new periodic
                // timer.
                pauseTimer.cancel();
            }
            if (periodicTimer != null) {
                periodicTimer.cancel();
            }

            // Unregister receiver
            localBroadcastManager.unregisterReceiver(invisibilityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so that the superclass call runs even when a teardown step threw.
            super.onPause();
        }
    }

    /**
     * Releases the ad view's resources before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * goBack calls this when the chat was opened from the radar, so the activity simply pops.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // =========================================================================
    // INITIALIZATION HELPERS
    // =========================================================================

    /**
     * Calculates and stores distance zone thresholds as percentages
     * of the signal range.
     */
    private void initDistanceThresholds() {
        // Every zone is derived from this radius with percentOf. If percentOf gives that share of
        // the radius, a 10 km radius yields 9.7, 9.3, 9.0, 8.3, 6.6 and 3.3 km for zones one to
        // six.
        signalRangeKm = NewFacesApp.getRadiusInKilometers(this);
        distanceZoneOneKm = NewFacesApp.percentOf(signalRangeKm, 97);
        distanceZoneTwoKm = NewFacesApp.percentOf(signalRangeKm, 93);
        distanceZoneThreeKm = NewFacesApp.percentOf(signalRangeKm, 90);
        distanceZoneFourKm = NewFacesApp.percentOf(signalRangeKm, 83);
        distanceZoneFiveKm = NewFacesApp.percentOf(signalRangeKm, 66);
        distanceZoneSixKm = NewFacesApp.percentOf(signalRangeKm, 33);
    }

    /**
     * Binds all UI references from the layout and configures
     * basic view visibility.
     */
    private void bindViews() {
        // Looks up every header, input and progress view and casts each one. The layout must
        // contain views with these ids and of these types, or the casts fail.
        inputEditText = (KeyboardAwareEditText) findViewById(R.id.chatEditTextInput);
        // The editor-action listener is attached here; the focus, click and back-press listeners
        // are added later by setEditTextListeners.
        inputEditText.setOnEditorActionListener(new HideKeyboardEditorListener(this));

        sendButton = (ImageView) findViewById(R.id.chatSendButton);
        sendPictureButton = (ImageView) findViewById(R.id.chatSendPictureButton);
        blockButton = (ImageView) findViewById(R.id.ivChatToolbarBlock);
        favoriteButton = (ImageView) findViewById(R.id.ivFavorite);
        exploreButton = (ImageView) findViewById(R.id.ivChatToolbarExplore);

        friendNameView = (MyTextView) findViewById(R.id.tvChatFriendName);
        friendDistanceView = (MyTextView) findViewById(R.id.tvChatFriendDistance);
        friendPictureView = (CircleImageView) findViewById(R.id.ivChatFriendPicture);
        signalLostLayout = (LinearLayout) findViewById(R.id.layoutSignalLost);
        chatBorderView = findViewById(R.id.viewChatBorder);

        chatProgressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        // The progress bar starts visible while the partner and conversation are still loading.
        chatProgressBar.setVisibility(SmoothProgressBar.VISIBLE);

        // Ads are requested even for pro users; refreshAdVisibility hides the view instead.
        initAds();
    }

    /**
     * Loads a banner request built from the configured keywords and the last saved location, then
     * attaches a listener that receives the ad events.
     */
    private void initAds() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = AdRequestFactory.createRequest(
                AppConfig.adKeywords, LocationUtils.getSavedLocation(this));
        adView.loadAd(adRequest);
        adView.setAdListener(new BannerAdListener(this));
    }

    /**
     * Sets up focus, click, and back-press listeners on the
     * message input field.
     */
    private void setEditTextListeners() {
        // The three listeners cover gaining focus, tapping the field and closing the keyboard with
        // the back key.
        inputEditText.setOnFocusChangeListener(new ChatFocusListener(this));
        inputEditText.setOnClickListener(new ChatKeyboardClickListener(this));
        inputEditText.setBackPressedListener(new KeyboardCloseListener(this));
    }

    private void initLocalBroadcast() {
        // Local broadcasts stay inside this app's process.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        invisibilityReceiver = new ChatBroadcastReceiver(this);
    }

    private void registerInvisibilityReceiver() {
        // Listens for exactly the two actions that tell this screen the partner went invisible or
        // blocked the user.
        IntentFilter filter = new IntentFilter();
        filter.addAction("actionTypeOtherUserWentInvisible");
        filter.addAction("actionTypeOtherUserBlockedYou");
        localBroadcastManager.registerReceiver(invisibilityReceiver, filter);
    }

    private void setExploreClickListener() {
        // The explore button opens the partner information view through ChatInfoClickListener.
        exploreButton.setOnClickListener(new ChatInfoClickListener(this));
    }

    /**
     * Cancels the notifications of this chat; their ids are the hash codes
     * of the conversation ID and the partner ID.
     */
    final void cancelChatNotifications() {
        // Null or empty ids are skipped, so a chat without a conversation yet cancels only the
        // notification keyed by the partner id.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (conversationId != null && conversationId.length() > 0) {
            // String hashCode can be negative, and that is still a valid notification id.
            notificationManager.cancel(conversationId.hashCode());
        }
        if (partnerId != null && partnerId.length() > 0) {
            notificationManager.cancel(partnerId.hashCode());
        }
    }

    // =========================================================================
    // CONVERSATION & PARTNER LOADING
    // =========================================================================

    /**
     * Loads an existing conversation by its Parse object ID,
     * or the partner when no ID is given.
     *
     * @param objectId The conversation's Parse object ID.
     * @param retryCount Attempt counter passed on to the callback.
     */
    void loadConversation(final String objectId, final int retryCount) {
        // Shows a non-cancelable "connecting" dialog and fetches the conversation by objectId. The
        // callback receives the retry count and the id, so it can run the fetch again. A null id
        // skips the query: conversation is cleared and the partner is loaded with retry count 1.
        if (objectId != null) {
            progressDialog = ProgressDialog.show(ChatActivity.this, "",
                    getString(R.string.connecting), true, false);

            ParseQuery<Conversation> query = ParseQuery.getQuery(Conversation.class);
            query.whereEqualTo("objectId", objectId);
            // getFirstInBackground returns the first match; an objectId identifies at most one
            // record.
            query.getFirstInBackground(new ConversationLoadCallback(this, retryCount, objectId));
        } else {
            // Clearing it sends the next text send down the first-message path.
            conversation = null;
            loadPartner(partnerId, 1);
        }
    }

    /**
     * Fetches the partner's Parse user object from the cloud.
     *
     * @param partnerId The partner's Parse object ID.
     * @param retryCount Attempt counter passed on to the callback.
     */
    void loadPartner(final String partnerId, final int retryCount) {
        // The progress bar is shown before the request. If there is no network it is hidden again and
        // a "no connection" message follows 500 ms later.
        runOnUiThread(new ShowChatProgressRunnable(this));

        // The partnerId parameter shadows the field of the same name; the query uses whatever the
        // caller passed.
        if (NetworkChecker.isConnected(this)) {
            ParseUser.getQuery().getInBackground(partnerId,
                    new PartnerUserCallback(this, partnerId, retryCount));
        } else {
            // Without a network the progress bar is hidden before the delayed message, so no
            // spinner is left running.
            runOnUiThread(new HideChatProgressRunnable(this));
            new Handler().postDelayed(new NoConnectionRunnable(this), 500);
        }
    }

    /**
     * Searches for an existing conversation between two users.
     * Checks both directions (user1->user2 and user2->user1).
     *
     * @param user1Id First user's ID.
     * @param user2Id Second user's ID.
     */
    public void findConversationBetween(String user1Id, String user2Id) {
        // Shown before the query; the callback is left to hide it.
        chatProgressBar.setVisibility(SmoothProgressBar.VISIBLE);

        ParseQuery<Conversation> q1 = ParseQuery.getQuery("Conversation");
        q1.whereEqualTo("user1", user1Id);
        q1.whereEqualTo("user2", user2Id);

        ParseQuery<Conversation> q2 = ParseQuery.getQuery("Conversation");
        q2.whereEqualTo("user1", user2Id);
        q2.whereEqualTo("user2", user1Id);

        List<ParseQuery<Conversation>> queries = new ArrayList<ParseQuery<Conversation>>();
        queries.add(q1);
        queries.add(q2);

        // The OR query matches the pair in either order. For users A and B it finds a conversation
        // stored as user1 A and user2 B, or as user1 B and user2 A.
        ParseQuery.or(queries).findInBackground(new ConversationFindCallback(this));
    }

    // =========================================================================
    // BLOCK / FAVORITE / VISIBILITY STATE
    // =========================================================================

    /**
     * Checks if the partner has blocked the current user, or if the
     * current user has blocked the partner, and updates the UI.
     *
     * @param showDialogWhenIBlockedUser Whether to show a dialog
     *     about the block when the current user is the one blocking.
     * @return true if the partner has blocked the current user.
     */
    public boolean handleBlockState(boolean showDialogWhenIBlockedUser) {
        // Reads both block directions up front. Only partnerBlockedMe decides the return value;
        // iBlockedPartner only changes the icon and the optional dialog.
        boolean partnerBlockedMe =
                ProfileSettings.isBlockedBy(currentUser, partnerUser);
        boolean iBlockedPartner =
                ProfileSettings.isBlocking(currentUser, partnerUser);

        boolean dialogShown = false;
        boolean blocked = false;

        if (partnerBlockedMe) {
            blocked = true;
            // blockedDialogShown stays set for the life of the instance, so repeated calls, for
            // example from refreshes, show the blocked-you dialog only once.
            if (!blockedDialogShown) {
                DialogHelper.showOkDialog(
                        this,
                        String.format(
                                getString(R.string.dialog_blocked_you_title),
                                partnerUser.getString("name")),
                        String.format(
                                getString(R.string.dialog_blocked_you_text),
                                partnerUser.getString("name")),
                        true,
                        new EmptyDialogListener(this));
                dialogShown = true;
                blockedDialogShown = true;
            }
        }

        // When both sides block each other and the blocked-you dialog was just shown, dialogShown
        // suppresses the second dialog so only one appears.
        if (iBlockedPartner) {
            blockButton.setImageResource(R.drawable.ic_nav_block_active);
            // The info dialog is optional even when the current user is the blocker; the icon
            // still changes.
            if (showDialogWhenIBlockedUser && !dialogShown) {
                DialogHelper.showInfoDialog(
                        this,
                        String.format(
                                getString(R.string.dialog_blocked_title),
                                partnerUser.getString("name")),
                        String.format(
                                getString(R.string.dialog_blocked_text),
                                partnerUser.getString("name")),
                        true);
            }
        }

        // For example, the user has blocked the partner but the partner has not blocked the user:
        // the icon turns active and the method returns false.
        return blocked;
    }

    final void updateFavoriteIcon() {
        // Reads the current user from ParseUser rather than the currentUser field.
        if (ProfileSettings.isFavorite(ParseUser.getCurrentUser(), partnerUser)) {
            favoriteButton.setImageResource(R.drawable.ic_nav_favorite_active);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_nav_favorite_inactive);
        }
    }

    // =========================================================================
    // CONVERSATION CREATION / ACCEPTANCE
    // =========================================================================

    /**
     * Creates a new conversation with the partner through a cloud
     * function, starting with the given message.
     *
     * @param messageText The first message.
     */
    public void sendFirstMessage(String messageText) {
        // Requires both users to have a "location" geo point, because the distance is computed
        // from them before the call.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.sending), true, false);
        // Converts kilometres to metres. For example, 1.2345 km becomes 1234.5 m, and the int cast
        // sends 1234.
        double distanceMeters = ParseUser.getCurrentUser().getParseGeoPoint("location")
                .distanceInKilometersTo(partnerUser.getParseGeoPoint("location")) * 1000.0;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("withUserId", partnerUser.getObjectId());
        params.put("distanceInMeters", (int) distanceMeters);
        params.put("message", messageText);
        // The callback gets the original text, so it can finish the send or restore the input once
        // the server replies.
        ParseCloud.callFunctionInBackground("createConversation", params,
                new CreateConversationCallback(this, messageText));
    }

    /**
     * Accepts the current conversation through a cloud function,
     * replying with the given message.
     *
     * @param messageText The reply message.
     */
    private void acceptConversationMessage(String messageText) {
        // Reached only for an unaccepted conversation that the partner created. Replying through
        // this cloud function is how the current user accepts it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.sending), true, false);
        double distanceMeters = ParseUser.getCurrentUser().getParseGeoPoint("location")
                .distanceInKilometersTo(partnerUser.getParseGeoPoint("location")) * 1000.0;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("withUserId", partnerUser.getObjectId());
        params.put("message", messageText);
        params.put("distanceInMeters", (int) distanceMeters);
        // Unlike sendFirstMessage, it passes the existing conversationId, because the conversation
        // is already stored.
        params.put("conversationId", conversationId);
        ParseCloud.callFunctionInBackground("acceptConversation", params,
                new AcceptConversationCallback(this, messageText));
    }

    // =========================================================================
    // SEND BUTTON STATE
    // =========================================================================

    /**
     * Refreshes both the text-send and image-send button icons
     * to reflect the current state (distance, blocked, conversation acceptance).
     */
    final void updateSendButtons() {
        // Both icons are recalculated together, because they share most inputs: blocking,
        // visibility, distance and conversation state.
        updateSendButtonImage();
        updateSendPictureImage();
    }

    private void updateSendButtonImage() {
        // The checks run in order and the first match wins. An empty field is inactive before
        // anything else is read.
        if (inputEditText.getText().toString().length() <= 0) {
            sendButton.setImageResource(R.drawable.ic_send_message_inactive);
        } else if (isChatUnavailable()) {
            sendButton.setImageResource(R.drawable.ic_send_message_inactive);
        } else if (distanceKm >= signalRangeKm) {
            sendButton.setImageResource(R.drawable.ic_send_message_inactive);
        } else if (conversation != null && !isConversationAccepted()
                && isCreatedByCurrentUser() && !hasMessageQuota()) {
            // Grey only for a pending conversation that this user started and whose quota is used
            // up. A null conversation with text still shows the active icon, because a first
            // message may be sent.
            sendButton.setImageResource(R.drawable.ic_send_message_inactive);
        } else {
            sendButton.setImageResource(R.drawable.ic_send_message);
        }
    }

    private void updateSendPictureImage() {
        // Unlike the text icon, this one does not depend on the input field.
        if (isChatUnavailable()) {
            sendPictureButton.setImageResource(R.drawable.ic_send_image_inactive);
        } else if (distanceKm >= signalRangeKm) {
            sendPictureButton.setImageResource(R.drawable.ic_send_image_inactive);
        } else if (conversation == null) {
            // Without a conversation, pictures are off: the first message has to be text.
            sendPictureButton.setImageResource(R.drawable.ic_send_image_inactive);
        } else if (isConversationAccepted()) {
            sendPictureButton.setImageResource(R.drawable.ic_send_image);
        } else if (isCreatedByCurrentUser()) {
            // A pending conversation that this user started allows pictures only while the quota
            // lasts. For example, after 4 messages the icon is active; after 5 it is greyed.
            if (hasMessageQuota()) {
                sendPictureButton.setImageResource(R.drawable.ic_send_image);
            } else {
                sendPictureButton.setImageResource(R.drawable.ic_send_image_inactive);
            }
        } else {
            // A pending conversation started by the partner keeps pictures off until it is
            // accepted.
            sendPictureButton.setImageResource(R.drawable.ic_send_image_inactive);
        }
    }

    /**
     * Returns true if the chat is unavailable due to block or
     * visibility restrictions from either side.
     */
    private boolean isChatUnavailable() {
        // The block and visibility checks are all computed first, and then the results are
        // combined.
        boolean partnerBlockedMe =
                ProfileSettings.isBlockedBy(currentUser, partnerUser);
        boolean iBlockedPartner =
                ProfileSettings.isBlocking(currentUser, partnerUser);
        boolean iAmVisible =
                ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), this);
        boolean partnerVisible =
                ProfileSettings.isVisibleNow(partnerUser, this);

        // Any one of the four conditions makes the chat unavailable. For example, if only the
        // partner is invisible, the result is true.
        return partnerBlockedMe || iBlockedPartner
                || !iAmVisible || !partnerVisible;
    }

    // =========================================================================
    // IMAGE HANDLING
    // =========================================================================

    /**
     * Handles the result from camera or gallery picker activities.
     * Rotates images based on their orientation before sending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the launchers: 2 comes from launchGalleryPicker and 3 from
        // launchCamera. Any result other than RESULT_OK is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Gallery pick: the bitmap is loaded from the returned URI.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    // A null bitmap leads to the image-error toast below instead of a send.
                    Bitmap bitmap = ImageUtils.loadBitmap(selectedImageUri, contentResolver);

                    if (bitmap != null) {
                        Bitmap rotatedBitmap = null;
                        try {
                            // For gallery images the orientation is handled as a number of
                            // degrees, so only 90, 180 and 270 cause a rotation.
                            int orientation = ImageUtils.getOrientation(this, selectedImageUri);
                            AppLog.log(logTag, "Orientation " + orientation);
                            switch (orientation) {
                                case 90:
                                    rotatedBitmap = ImageUtils.rotateBitmap(bitmap, 90.0F);
                                    break;
                                case 180:
                                    rotatedBitmap = ImageUtils.rotateBitmap(bitmap, 180.0F);
                                    break;
                                case 270:
                                    rotatedBitmap = ImageUtils.rotateBitmap(bitmap, 270.0F);
                                    break;
                                default:
                                    rotatedBitmap = null;
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs in finally, so the picture is sent even if reading the
                            // orientation threw; in that case the unrotated bitmap goes out.
                            if (rotatedBitmap != null) {
                                sendPictureMessage(rotatedBitmap);
                            } else {
                                sendPictureMessage(bitmap);
                            }
                        }
                    } else {
                        // Shown when the picked image could not be decoded.
                        Toast.makeText(this, getString(R.string.image_error),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // Camera capture: the picture is read from tempPhotoFile, where the capture intent
            // wrote it.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = ImageUtils.loadBitmap(
                            tempPhotoFile.getPath(), contentResolver);

                    if (bitmap != null) {
                        Bitmap rotatedBitmap = null;
                        try {
                            // For camera pictures the EXIF tag is read. It defaults to
                            // ORIENTATION_NORMAL when the tag is missing, which leaves the bitmap
                            // unrotated.
                            ExifInterface exif = new ExifInterface(tempPhotoFile.getPath());
                            int orientation = exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            AppLog.log(logTag, "Orientation " + orientation);
                            // Any other orientation leaves the picture as it is.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotatedBitmap = ImageUtils.rotateBitmap(bitmap, 90.0F);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotatedBitmap = ImageUtils.rotateBitmap(bitmap, 270.0F);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotatedBitmap = ImageUtils.rotateBitmap(bitmap, 180.0F);
                                    break;
                                default:
                                    rotatedBitmap = null;
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // As in the gallery branch, a failure while reading EXIF still sends
                            // the original bitmap.
                            if (rotatedBitmap != null) {
                                sendPictureMessage(rotatedBitmap);
                            } else {
                                sendPictureMessage(bitmap);
                            }
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.image_error),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    // =========================================================================
    // PERIODIC REFRESH
    // =========================================================================

    /**
     * Starts or restarts the periodic timer that runs the chat refresh
     * task every 60 seconds after an initial 2 second delay.
     */
    private void schedulePeriodicRefresh() {
        // Both branches schedule the same task: the first run after 2000 ms, then every 60000 ms.
        // The task runs on the Timer's own thread, not on the UI thread.
        if (periodicTimer == null) {
            periodicTimer = new Timer();
            ChatRefreshTask task = new ChatRefreshTask(this);
            periodicTimer.schedule(task, 2000L, 60000L);
        } else {
            // An existing timer is cancelled first, so two refresh tasks never run side by side
            // from this field.
            periodicTimer.cancel();
            periodicTimer = new Timer();
            ChatRefreshTask task = new ChatRefreshTask(this);
            periodicTimer.schedule(task, 2000L, 60000L);
        }
    }

    // =========================================================================
    // LISTENERS
    // =========================================================================

    final void setInputListeners() {
        // Send buttons and the text watcher are attached here, separately from
        // setEditTextListeners.
        sendButton.setOnClickListener(new SendTextClickListener(this));
        sendPictureButton.setOnClickListener(new SendPictureClickListener(this));
        inputEditText.addTextChangedListener(new ChatTextWatcher(this));
    }

    final void setHeaderListeners() {
        // Header buttons for block, favorite and opening the partner's profile.
        blockButton.setOnClickListener(new BlockUserClickListener(this));
        favoriteButton.setOnClickListener(new FavoriteClickListener(this));
        friendPictureView.setOnClickListener(new OpenProfileClickListener(this));
    }

    // =========================================================================
    // MESSAGE SENDING
    // =========================================================================

    /**
     * Validates and sends the current text input as a message.
     * Routes to first-message flow or reply flow based on conversation state.
     *
     * @param isRetry Whether this is a retry attempt.
     */
    void sendCurrentText(boolean isRetry) {
        // Sends the current input after a fixed order of checks: empty, content, visibility,
        // distance, network, user blocks partner, partner blocks user. Each failed check returns
        // after at most one message to the user.
        String messageText = inputEditText.getText().toString();

        // Empty input returns silently; the send icon is already inactive in this state.
        if (messageText.isEmpty()) {
            return;
        }

        // Validate message text (word count, banned words)
        if (!isValidMessageText(messageText)) {
            // Invalid text is kept in the field, so the user can edit it.
            Toast.makeText(this, getString(R.string.invalid_chat_text_message),
                    Toast.LENGTH_LONG).show();
            NewFacesApp.getInstance().sendEvent(
                    "stats",
                    "chat_message_sent",
                    "text",
                    1L);
            return;
        }

        // Check visibility state
        boolean myVisibility =
                ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), ChatActivity.this);
        boolean partnerVisibility =
                ProfileSettings.isVisibleNow(partnerUser, ChatActivity.this);
        // When both sides are invisible, only the "you are not visible" message appears, because
        // the first branch needs myVisibility to be true.
        if (!myVisibility || !partnerVisibility) {
            if (myVisibility) {
                Toast.makeText(this,
                        getString(R.string.chat_partner_not_visible), Toast.LENGTH_LONG).show();
            } else if (!myVisibility) {
                Toast.makeText(this,
                        getString(R.string.chat_you_are_not_visible), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Check distance
        if (distanceKm >= signalRangeKm) {
            // The same comparison as the send icon: distanceKm at or beyond the range blocks
            // sending. Before updateFriendViews first runs, distanceKm is still 0.0.
            Toast.makeText(this,
                    getString(R.string.signal_lost, partnerUser.getString("name")),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Check network
        if (!NetworkChecker.isConnected(this)) {
            showInfoDialog(
                    getString(R.string.dialog_title_info),
                    getString(R.string.dialog_message_no_connection));
            return;
        }

        // Check if partner is blocked
        if (ProfileSettings.isBlocking(ParseUser.getCurrentUser(), partnerUser)) {
            // The user's own block is reported with a non-cancelable info dialog, and nothing is
            // sent.
            DialogHelper.showInfoDialog(
                    ChatActivity.this,
                    String.format(
                            getString(R.string.dialog_blocked_title),
                            partnerUser.getString("name")),
                    String.format(
                            getString(R.string.dialog_blocked_text),
                            partnerUser.getString("name")),
                    false);
            return;
        }

        // Check if blocked by partner
        if (ProfileSettings.isBlockedBy(ParseUser.getCurrentUser(), partnerUser)) {
            // Being blocked by the partner uses the OK dialog; TextBlockedDialogListener handles
            // its button.
            DialogHelper.showOkDialog(
                    ChatActivity.this,
                    String.format(
                            getString(R.string.dialog_blocked_you_title),
                            partnerUser.getString("name")),
                    String.format(
                            getString(R.string.dialog_blocked_you_text),
                            partnerUser.getString("name")),
                    true,
                    new TextBlockedDialogListener(this));
            return;
        }

        // Send based on conversation state
        if (conversation == null) {
            // No conversation yet: the cloud function creates one together with the first message.
            // The input is not cleared here.
            sendFirstMessage(messageText);
        } else if (isConversationAccepted()) {
            // Accepted conversations save the message directly and clear the field immediately.
            saveTextMessage(messageText);
            inputEditText.setText("");
            NewFacesApp.getInstance().sendEvent(
                    "stats",
                    "chat_message_sent",
                    "text",
                    0L);
        } else if (isCreatedByCurrentUser()) {
            // A pending conversation that this user started may still send while fewer than 5
            // messages exist.
            if (hasMessageQuota()) {
                saveTextMessage(messageText);
                inputEditText.setText("");
                NewFacesApp.getInstance().sendEvent(
                        "stats",
                        "chat_message_sent",
                        "text",
                        0L);
            } else if (isRetry) {
                // With isRetry true, no further reload starts from here; the user is told to wait
                // for acceptance.
                Toast.makeText(this,
                        getString(R.string.waiting_for_accept_toast,
                                partnerUser.getString("name")),
                        Toast.LENGTH_LONG).show();
            } else {
                // Quota used up on a first attempt: a fresh copy of the conversation is loaded
                // before giving up, because the stored count or acceptance may have changed on the
                // server.
                loadConversationForSend(conversation.getObjectId(), 0, true);
            }
        } else {
            // Remaining case: a pending conversation the partner started. Replying through
            // acceptConversationMessage accepts it.
            acceptConversationMessage(messageText);
        }
    }

    /**
     * Validates message text by checking word count, letter count,
     * and banned words.
     *
     * @param messageText The text to validate.
     * @return true if the message is valid, false otherwise.
     */
    private boolean isValidMessageText(String messageText) {
        // The limit of 8 covers number words alone and number words plus digits together.
        int numberWordCount = StringUtils.countKeywords(messageText);
        // At most 8 number words, and number words plus digits must also be 8 or less, so that no
        // phone number can be sent.
        if (numberWordCount > 8) {
            return false;
        }

        // Example: 3 number words and 6 digits give 9, which is over 8, so the message is
        // rejected. 2 number words and 6 digits give 8 and pass.
        int totalCount = numberWordCount + StringUtils.countDigits(messageText);
        if (totalCount > 8) {
            return false;
        }

        // Splits on runs of whitespace and tests each piece on its own. Leading whitespace
        // produces an empty first piece, which is tested too.
        String[] words = messageText.split("\\s+");
        if (words != null) {
            for (int i = 0; i < words.length; i++) {
                if (WordFilter.containsBannedWord(words[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sends a picture message with the same state checks as text messages.
     *
     * @param isRetry Whether this is a retry attempt.
     */
    void handlePictureSend(boolean isRetry) {
        // Runs the same checks and in the same order as sendCurrentText, minus the text
        // validation. On success it only opens the camera/gallery chooser; the picture is sent
        // later from onActivityResult.
        boolean myVisibility =
                ProfileSettings.isVisibleNow(ParseUser.getCurrentUser(), ChatActivity.this);
        boolean partnerVisibility =
                ProfileSettings.isVisibleNow(partnerUser, ChatActivity.this);
        if (!myVisibility || !partnerVisibility) {
            if (myVisibility) {
                Toast.makeText(this,
                        getString(R.string.chat_partner_not_visible), Toast.LENGTH_LONG).show();
            } else if (!myVisibility) {
                Toast.makeText(this,
                        getString(R.string.chat_you_are_not_visible), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (distanceKm >= signalRangeKm) {
            Toast.makeText(this,
                    getString(R.string.signal_lost, partnerUser.getString("name")),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!NetworkChecker.isConnected(this)) {
            showInfoDialog(
                    getString(R.string.dialog_title_info),
                    getString(R.string.dialog_message_no_connection));
            return;
        }

        if (ProfileSettings.isBlocking(ParseUser.getCurrentUser(), partnerUser)) {
            DialogHelper.showInfoDialog(
                    ChatActivity.this,
                    String.format(
                            getString(R.string.dialog_blocked_title),
                            partnerUser.getString("name")),
                    String.format(
                            getString(R.string.dialog_blocked_text),
                            partnerUser.getString("name")),
                    false);
            return;
        }

        if (ProfileSettings.isBlockedBy(ParseUser.getCurrentUser(), partnerUser)) {
            DialogHelper.showOkDialog(
                    ChatActivity.this,
                    String.format(
                            getString(R.string.dialog_blocked_you_title),
                            partnerUser.getString("name")),
                    String.format(
                            getString(R.string.dialog_blocked_you_text),
                            partnerUser.getString("name")),
                    true,
                    new PictureBlockedDialogListener(this));
            return;
        }

        if (conversation == null) {
            // Pictures need an existing conversation, so this case shows a toast instead.
            Toast.makeText(this,
                    getString(R.string.first_message_no_picture),
                    Toast.LENGTH_LONG).show();
        } else if (isConversationAccepted()) {
            // Accepted conversations allow pictures with no quota check.
            showImageSourceDialog();
        } else if (isCreatedByCurrentUser()) {
            if (hasMessageQuota()) {
                showImageSourceDialog();
            } else if (isRetry) {
                Toast.makeText(this,
                        getString(R.string.waiting_for_accept_toast,
                                partnerUser.getString("name")),
                        Toast.LENGTH_LONG).show();
            } else {
                // The false flag tells the reload callback that a picture, not text, was being
                // sent.
                loadConversationForSend(conversation.getObjectId(), 0, false);
            }
        } else {
            // A pending conversation started by the partner cannot be accepted with a picture, so
            // the same toast appears.
            Toast.makeText(this,
                    getString(R.string.first_message_no_picture),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads a conversation from the cloud before sending,
     * then retries the send operation.
     *
     * @param objectId Conversation's Parse object ID.
     * @param retryCount Attempt counter passed on to the callback.
     * @param isTextMessage Whether sending text (true) or picture (false).
     */
    void loadConversationForSend(final String objectId,
            final int retryCount, final boolean isTextMessage) {
        // Works like loadConversation, but the callback also learns whether a text or a picture
        // send triggered the reload. A null id resets the conversation and loads the partner
        // instead.
        if (objectId != null) {
            progressDialog = ProgressDialog.show(ChatActivity.this, "",
                    getString(R.string.connecting), true, false);

            ParseQuery<Conversation> query = ParseQuery.getQuery(Conversation.class);
            query.whereEqualTo("objectId", objectId);
            // retryCount and objectId go to the callback, which can use them to issue the request
            // again.
            query.getFirstInBackground(
                    new ConversationGetCallback(this, isTextMessage, retryCount, objectId));
        } else {
            // Same fallback as loadConversation: clear the conversation and load the partner
            // starting at retry count 1.
            conversation = null;
            loadPartner(partnerId, 1);
        }
    }

    // =========================================================================
    // STATE QUERY HELPERS
    // =========================================================================

    /**
     * Returns true if the loaded conversation has been accepted.
     */
    private boolean isConversationAccepted() {
        // A null conversation counts as not accepted.
        if (conversation != null) {
            return conversation.getAccepted();
        }
        return false;
    }

    /**
     * Returns true if the conversation was created by the current user.
     */
    private boolean isCreatedByCurrentUser() {
        // Relies on user1 holding the creator's object id.
        return conversation != null
                && conversation.getUser1().equals(ParseUser.getCurrentUser().getObjectId());
    }

    /**
     * Returns true if messaging is allowed based on quota:
     * either the conversation is accepted or fewer than 5 messages were sent.
     */
    private boolean hasMessageQuota() {
        // Returns false when there is no conversation. For a pending conversation it returns true
        // only below 5 messages: 4 gives true, 5 gives false. An accepted conversation always
        // returns true.
        boolean canSend = true;
        if (conversation != null) {
            if (!conversation.getAccepted()
                    && conversation.getNumberMessages() >= 5) {
                canSend = false;
            }
        } else {
            canSend = false;
        }
        return canSend;
    }

    // =========================================================================
    // FAVORITE / UNFAVORITE
    // =========================================================================

    /**
     * Adds the partner to the current user's favorites list.
     * Saves asynchronously to the cloud.
     */
    void addFavorite(ParseUser currentUser, ParseUser partner) {
        // Without a network only an info dialog appears and the list is not changed; the analytics
        // event below is sent either way.
        new NetworkChecker();
        if (!NetworkChecker.isConnected(getApplicationContext())) {
            DialogHelper.showInfoDialog(
                    getApplicationContext(),
                    getApplicationContext().getString(R.string.dialog_title_info),
                    getApplicationContext().getString(R.string.dialog_message_no_connection),
                    false);
        } else {
            progressDialog = ProgressDialog.show(
                    ChatActivity.this, "", getString(R.string.connecting), true, false);
            // addUnique keeps the partner id from appearing twice when the user favorites again.
            currentUser.addUnique("favoritedUsers", partner.getObjectId());
            currentUser.saveInBackground(new FavoriteUserCallback(this));
        }
        // The event carries the partner id as its label and a null value.
        NewFacesApp.getInstance().sendEvent(
                "stats",
                "chat_btn_favorite_click",
                partner.getObjectId(),
                null);
    }

    /**
     * Removes the partner from the current user's favorites list.
     * Saves asynchronously to the cloud.
     */
    void removeFavorite(ParseUser currentUser, ParseUser partner) {
        // Mirrors addFavorite: no network means only a dialog, and the event is sent either way.
        new NetworkChecker();
        if (!NetworkChecker.isConnected(getApplicationContext())) {
            DialogHelper.showInfoDialog(
                    getApplicationContext(),
                    getApplicationContext().getString(R.string.dialog_title_info),
                    getApplicationContext().getString(R.string.dialog_message_no_connection),
                    false);
        } else {
            progressDialog = ProgressDialog.show(
                    ChatActivity.this, "", getString(R.string.connecting), true, false);
            List<String> objectIds = new ArrayList<String>();
            objectIds.add(partner.getObjectId());
            // removeAll drops every occurrence of the partner id from the array.
            currentUser.removeAll("favoritedUsers", objectIds);
            currentUser.saveInBackground(new FavoriteUserCallback(this));
        }
        NewFacesApp.getInstance().sendEvent(
                "stats",
                "chat_btn_unfavorite_click",
                partner.getObjectId(),
                null);
    }

    // =========================================================================
    // BLOCK / UNBLOCK
    // =========================================================================

    /**
     * Adds the partner to the current user's blocked list.
     */
    void blockUser(ParseUser currentUser, ParseUser partner) {
        // Same network gate and event pattern as the favorite methods.
        new NetworkChecker();
        if (!NetworkChecker.isConnected(getApplicationContext())) {
            DialogHelper.showInfoDialog(
                    getApplicationContext(),
                    getApplicationContext().getString(R.string.dialog_title_info),
                    getApplicationContext().getString(R.string.dialog_message_no_connection),
                    false);
        } else {
            progressDialog = ProgressDialog.show(
                    ChatActivity.this, "", getString(R.string.connecting), true, false);
            // addUnique means a second block does not add a duplicate entry.
            currentUser.addUnique("blockedUsers", partner.getObjectId());
            // The callback receives the partner, for example so it can pass that user to
            // notifyUserBlocked.
            currentUser.saveInBackground(new BlockUserCallback(this, partner));
        }
        NewFacesApp.getInstance().sendEvent(
                "stats",
                "chat_btn_block_contact_click",
                partner.getObjectId(),
                null);
    }

    /**
     * Removes the partner from the current user's blocked list.
     */
    void unblockUser(ParseUser currentUser, ParseUser partner) {
        // Reverses blockUser with the same network gate.
        new NetworkChecker();
        if (!NetworkChecker.isConnected(getApplicationContext())) {
            DialogHelper.showInfoDialog(
                    getApplicationContext(),
                    getApplicationContext().getString(R.string.dialog_title_info),
                    getApplicationContext().getString(R.string.dialog_message_no_connection),
                    false);
        } else {
            progressDialog = ProgressDialog.show(
                    ChatActivity.this, "", getString(R.string.connecting), true, false);
            List<String> objectIds = new ArrayList<String>();
            objectIds.add(partner.getObjectId());
            // removeAll removes the partner id wherever it appears in blockedUsers.
            currentUser.removeAll("blockedUsers", objectIds);
            currentUser.saveInBackground(new UnblockUserCallback(this));
        }
        NewFacesApp.getInstance().sendEvent(
                "stats",
                "chat_btn_unblock_contact_click",
                partner.getObjectId(),
                null);
    }

    /**
     * Notifies the server that the current user has blocked someone.
     */
    void notifyUserBlocked(ParseUser blockedUser) {
        // Sends only the blocked user's id to the "blockedUser" cloud function.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("blockedUserId", blockedUser.getObjectId());
        // Fire and forget: no callback is passed, so neither success nor failure is observed here.
        ParseCloud.callFunctionInBackground("blockedUser", params);
    }

    // =========================================================================
    // CONVERSATION ID CACHE
    // =========================================================================

    void saveCurrentConversationId(String id) {
        // Empty string means no chat is open; onPause writes it, and onResume writes the real id.
        PreferenceHelper.putString(
                "keyPrefCurrentChatConversationId", id, this);
    }

    // =========================================================================
    // IMAGE SOURCE DIALOG (CAMERA / GALLERY)
    // =========================================================================

    /**
     * Shows a dialog letting the user choose between camera and gallery.
     */
    private void showImageSourceDialog() {
        // The order matters: ChatOptionsDialogListener receives the tapped index, with the camera
        // at index 0 and the gallery at index 1.
        final CharSequence[] options = {
                getResources().getString(R.string.camera),
                getResources().getString(R.string.gallery)};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.choose))
                .setItems(options, new ChatOptionsDialogListener(this));
        alert.show();
    }

    /**
     * Deletes the old capture first, so case 3 of onActivityResult cannot pick up a stale picture.
     */
    final void launchCamera() {
        FileUtils.deleteFile(tempPhotoFile.getPath());

        Intent takePictureIntent =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri capturedFileUri = null;
            boolean hasStorage =
                    Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            // The same storage test as onCreate. Mounted storage gets a file URI; otherwise the
            // capture goes through InternalStorageContentProvider.
            if (hasStorage) {
                capturedFileUri = Uri.fromFile(tempPhotoFile);
            } else {
                capturedFileUri = InternalStorageContentProvider.CONTENT_URI;
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedFileUri);
            // "return-data" is an extra some camera apps read; EXTRA_OUTPUT above is what names
            // the file.
            takePictureIntent.putExtra("return-data", true);
            // Request code 3 routes the result to the camera branch of onActivityResult.
            startActivityForResult(takePictureIntent, 3);
        } catch (ActivityNotFoundException e) {
            // With no camera app installed, the exception is only printed and nothing opens.
            e.printStackTrace();
        }
    }

    /**
     * Deletes the temp file even though the gallery path does not use it.
     */
    final void launchGalleryPicker() {
        FileUtils.deleteFile(tempPhotoFile.getPath());

        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
        pickPhotoIntent.setType("image/*");
        // Request code 2 routes the result to the gallery branch of onActivityResult.
        startActivityForResult(pickPhotoIntent, 2);
    }

    // =========================================================================
    // MESSAGE LIST & DISPLAY
    // =========================================================================

    /**
     * Loads chat messages from the local content provider,
     * populates the ListView adapter, and sets item click listeners.
     */
    final void loadMessages() {
        // The projection lists every column the adapter may read, including the image bytes and
        // the server messageId.
        String[] projection = {
                "_id", "message", "senderId",
                "recipientId", "conversationId", "status", "contentType",
                "sysMsgType", "image", "time", "imageUrl", "messageId"
        };

        String selection = "conversationId=?";
        // conversationId must be set before this runs; onCreate calls it only when the intent
        // carries one.
        String[] selectionArgs = { conversationId };
        String sortOrder = "time ASC";

        // The adapter receives the cursor directly and from then on owns it.
        messageAdapter = new ChatMessageAdapter(this, this,
                getContentResolver().query(
                        MyMessageContentProvider.contentUri,
                        projection, selection, selectionArgs, sortOrder));

        setListAdapter(messageAdapter);

        // Scrolls to the newest message, which is last because of the time ASC order.
        scrollToBottom();
        setItemClickListener();
    }

    private void setItemClickListener() {
        // Row taps are handled by ChatItemClickListener.
        getListView().setOnItemClickListener(
                new ChatItemClickListener(this));
    }

    /**
     * Hides the soft keyboard and shows the ad again. If no view has focus, getCurrentFocus
     * returns null; the exception is caught and the ad stays as it was.
     */
    final void hideKeyboard() {
        try {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The flag 0 requests a plain hide with no extra conditions.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            Log.d(logTag, "Keyboard close");
            // The ad comes back only when the keyboard closes, and setAdVisibility still keeps it
            // hidden for pro users.
            setAdVisibility(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToBottom() {
        // Posting to the list runs the scroll after the list has processed the new adapter.
        final ListView listView = getListView();
        listView.post(new ChatListScroller(this, listView));
    }

    // =========================================================================
    // MESSAGE PERSISTENCE
    // =========================================================================

    /**
     * Creates a text message, saves it to the local content provider,
     * and persists it to the cloud.
     *
     * @param messageText The text body of the message.
     */
    private void saveTextMessage(String messageText) {
        // Builds the message, writes a local row first so it appears at once, then saves it to the
        // cloud with the row id attached.
        Message message = new Message();
        message.setConversationId(conversationId);
        message.setRecipientId(partnerId);
        message.setSenderId(ParseUser.getCurrentUser().getObjectId());
        message.setSenderName(ParseUser.getCurrentUser().getString("name"));
        message.setText(messageText);
        // Content type 1 marks text; sendPictureMessage uses 2 for images.
        message.setContentType(1);
        // Every new outgoing message starts with status 1.
        message.setStatus(1);
        // Metres between the users' stored locations, truncated to an int. Both users need a
        // "location" geo point.
        message.setDistanceInMeters((int) (ParseUser.getCurrentUser()
                .getParseGeoPoint("location")
                .distanceInKilometersTo(partnerUser
                        .getParseGeoPoint("location")) * 1000.0));

        Date now = new Date();
        // The stored offset corrects the device clock towards server time, and it defaults to 0
        // when never synced. Example: an offset of 5000 stamps a message sent at device time T as
        // T plus 5 seconds.
        long serverTimeOffsetMs = PreferenceHelper.getLong(
                "keyPrefTimeDifferenceBetweenClientAndServerMs", 0L, this);
        message.setSentAt(new Date(now.getTime() + serverTimeOffsetMs));

        // Read and write access go to exactly two users, the sender and the partner.
        ParseACL acl = new ParseACL();
        acl.setReadAccess(ParseUser.getCurrentUser().getObjectId(), true);
        acl.setWriteAccess(ParseUser.getCurrentUser().getObjectId(), true);
        acl.setWriteAccess(partnerId, true);
        acl.setReadAccess(partnerId, true);
        message.setACL(acl);

        // The local row is inserted with an empty messageId; its row id is the last segment of the
        // returned URI.
        Uri insertedRow = insertMessageRow(message);
        String rowId = insertedRow.getLastPathSegment();

        // The callback receives the message and the row id, so the local row can be updated once
        // the cloud save finishes.
        message.saveInBackground(
                new ChatTextSaveCallback(this, message, rowId));
    }

    /**
     * Uploads a picture message to the cloud as a file attachment
     * and saves a local copy in the content provider.
     *
     * @param image The bitmap image to send.
     */
    private void sendPictureMessage(Bitmap image) {
        // Same fields, timestamp and ACL as saveTextMessage, but with empty text and content type
        // 2, and with the image bytes stored in the local row.
        Message message = new Message();
        message.setConversationId(conversationId);
        message.setRecipientId(partnerId);
        message.setSenderId(ParseUser.getCurrentUser().getObjectId());
        message.setSenderName(ParseUser.getCurrentUser().getString("name"));
        message.setText("");
        message.setContentType(2);
        message.setStatus(1);
        message.setDistanceInMeters((int) (ParseUser.getCurrentUser()
                .getParseGeoPoint("location")
                .distanceInKilometersTo(partnerUser
                        .getParseGeoPoint("location")) * 1000.0));

        Date now = new Date();
        long serverTimeOffsetMs = PreferenceHelper.getLong(
                "keyPrefTimeDifferenceBetweenClientAndServerMs", 0L, this);
        message.setSentAt(new Date(now.getTime() + serverTimeOffsetMs));

        ParseACL acl = new ParseACL();
        acl.setReadAccess(ParseUser.getCurrentUser().getObjectId(), true);
        acl.setWriteAccess(ParseUser.getCurrentUser().getObjectId(), true);
        acl.setWriteAccess(partnerId, true);
        acl.setReadAccess(partnerId, true);
        message.setACL(acl);

        // The same byte array goes both to the local row and to the uploaded file, so both copies
        // match.
        byte[] imageBytes = ImageUtils.bitmapToBytes(image);
        Uri insertedRow = insertImageMessageRow(message, imageBytes);
        String rowId = insertedRow.getLastPathSegment();

        // The file upload is started here; its callback receives the message, the file and the row
        // id, so it can complete the send after the upload.
        ParseFile imageFile = new ParseFile("image.jpeg", imageBytes);
        imageFile.saveInBackground(
                new ChatImageSaveCallback(this, message, imageFile, rowId));
    }

    /**
     * Increments the message count on the conversation object.
     */
    void incrementMessageCount(int count) {
        // Changes only the in-memory count that hasMessageQuota reads; nothing is saved here. A
        // null conversation is ignored.
        if (conversation != null) {
            int totalMessages = conversation.getNumberMessages() + count;
            conversation.setNumberMessages(totalMessages);
        }
    }

    /**
     * Saves a message locally with the given ID.
     */
    void saveLocalMessage(String messageId, String messageText) {
        // Writes a local row for a message that already has a server id, then stores that id in
        // the row, so hasMessageWithId can find it. It sets no sender name, distance or ACL.
        Message message = new Message();
        message.setConversationId(conversationId);
        message.setRecipientId(partnerId);
        message.setSenderId(ParseUser.getCurrentUser().getObjectId());
        message.setText(messageText);
        message.setContentType(1);
        message.setStatus(1);

        Date now = new Date();
        long serverTimeOffsetMs = PreferenceHelper.getLong(
                "keyPrefTimeDifferenceBetweenClientAndServerMs", 0L, this);
        message.setSentAt(new Date(now.getTime() + serverTimeOffsetMs));

        Uri insertedRow = insertMessageRow(message);
        // Two steps: the insert writes an empty messageId, and the update then sets the real one
        // by row id.
        updateMessageId(insertedRow.getLastPathSegment(), messageId);
    }

    /**
     * Writes the Parse object ID into the local message row.
     */
    void updateMessageId(String rowId, String messageId) {
        // Matches the row by its local _id, which is the value taken from the insert URI's last
        // segment.
        String[] selectionArgs = { rowId };
        String whereClause = "_id=?";

        ContentValues values = new ContentValues();
        values.put("messageId", messageId);

        getContentResolver().update(
                MyMessageContentProvider.contentUri, values, whereClause, selectionArgs);
    }

    /**
     * Writes the shared text columns; messageId starts empty until the cloud assigns one.
     */
    private Uri insertMessageRow(Message message) {
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        // Placeholder until updateMessageId writes the server id.
        values.put("messageId", "");
        values.put("message", message.getText());
        values.put("senderId", message.getSenderId());
        values.put("recipientId", message.getRecipientId());
        values.put("time", message.getSentAt().getTime());
        values.put("contentType", message.getContentType());
        values.put("status", message.getStatus());
        values.put("sysMsgType", message.getSysMsgType());
        return getContentResolver().insert(
                MyMessageContentProvider.contentUri, values);
    }

    /**
     * The same columns as insertMessageRow, plus the image bytes.
     */
    private Uri insertImageMessageRow(Message message, byte[] imageBytes) {
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        values.put("messageId", "");
        values.put("message", message.getText());
        values.put("senderId", message.getSenderId());
        values.put("recipientId", message.getRecipientId());
        values.put("time", message.getSentAt().getTime());
        values.put("contentType", message.getContentType());
        values.put("status", message.getStatus());
        values.put("sysMsgType", message.getSysMsgType());
        // The adapter reads the raw bytes back from the image column in loadMessages' projection.
        values.put("image", imageBytes);
        return getContentResolver().insert(
                MyMessageContentProvider.contentUri, values);
    }

    // =========================================================================
    // DIALOGS & UTILITIES
    // =========================================================================

    /**
     * Shows a simple informational dialog with an OK button.
     */
    void showInfoDialog(String title, String message) {
        // The OK button gets ChatDialogNoOpListener; the dialog is built and shown at once.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(getString(R.string.ok), new ChatDialogNoOpListener(this));
        alert.setTitle(title);
        alert.setMessage(message);
        alert.create().show();
    }

    /**
     * Checks whether a message with the given Parse object ID
     * already exists in the local content provider.
     *
     * @param conversationId The conversation ID.
     * @param messageId The message's Parse object ID.
     * @param context A valid context for querying the provider.
     * @return true if the message already exists locally.
     */
    public static boolean hasMessageWithId(String conversationId,
                                           String messageId, Context context) {
        // Static, so any context can check for a duplicate before inserting an incoming message.
        // Both conversationId and messageId must match.
        String[] projection = {
                "_id", "message", "senderId",
                "recipientId", "conversationId", "status", "contentType",
                "sysMsgType", "image", "time", "imageUrl", "messageId"
        };

        String selection = "conversationId=? AND messageId=?";
        String[] selectionArgs = { conversationId, messageId };

        Cursor cursor = context.getContentResolver().query(
                MyMessageContentProvider.contentUri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            // Any matching row counts; the cursor is closed before returning. A null cursor gives
            // false.
            boolean found = cursor.getCount() > 0;
            cursor.close();
            return found;
        }
        return false;
    }

    /**
     * Resets the stored difference between client and server time
     * and requests the server's current time via a cloud function.
     */
    final void syncServerTime() {
        // Resets the offset to 0 first, so timestamps created before the server replies use the
        // raw device clock instead of an old offset.
        PreferenceHelper.putLong(
                "keyPrefTimeDifferenceBetweenClientAndServerMs", 0L, this);
        // Calls "getServerTime" with an empty parameter map; ChatTimeSyncCallback receives the
        // reply.
        ParseCloud.callFunctionInBackground(
                "getServerTime", new HashMap<String, Object>(),
                new ChatTimeSyncCallback(this));
    }

    /**
     * Shows or hides the "signal lost" overlay depending on
     * whether the partner is in range.
     */
    private void setSignalLostVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        if (visible) {
            signalLostLayout.setVisibility(View.VISIBLE);
        } else {
            signalLostLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns to the previous screen — either pops this activity
     * if it came from the radar, or starts the main activity.
     */
    final void goBack() {
        // From the radar, a plain back press returns there; otherwise MainActivity is opened and
        // this chat finishes.
        if (cameFromRadar) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and closes the activities above it
            // in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reloads the partner user object from the cloud.
     */
    final void refreshPartner() {
        // Fetches the partner again by the partnerId field; UserLoadCallback handles the result.
        ParseUser.getQuery().getInBackground(partnerId,
                new UserLoadCallback(this));
    }

    /**
     * Shows or hides the ad based on the ad-disabled flag.
     */
    private void refreshAdVisibility() {
        // Used on resume; unlike setAdVisibility, it does not consider whether the keyboard is
        // open.
        if (adView != null) {
            if (adsDisabled) {
                AppLog.log(logTag, "ADMOB VISIBILITY SET TO INVISIBLE");
                adView.setVisibility(View.GONE);
            } else {
                AppLog.log(logTag, "ADMOB VISIBILITY SET TO VISIBLE");
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the ad based on both the visible parameter
     * and the ad-disabled flag.
     */
    void setAdVisibility(boolean visible) {
        // Returns immediately when the ad view was never bound.
        if (adView == null) {
            return;
        }
        // adsDisabled wins over the visible argument, so a pro user never sees the ad.
        if (adsDisabled) {
            AppLog.log(logTag, "ADMOB VISIBILITY SET TO INVISIBLE");
            adView.setVisibility(View.GONE);
        } else if (visible) {
            AppLog.log(logTag, "ADMOB VISIBILITY SET TO VISIBLE");
            adView.setVisibility(View.VISIBLE);
        } else {
            AppLog.log(logTag, "ADMOB VISIBILITY SET TO INVISIBLE");
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates all friend profile views (name, distance text, border)
     * and controls the signal-lost overlay and background alpha
     * based on the calculated distance.
     *
     * @return true if the partner is out of range and the signal is lost.
     */
    final boolean updateFriendViews(ParseUser user, MyTextView nameView,
            MyTextView distanceView, View borderView) {
        // Works in kilometres from the two stored locations. It updates distanceKm, so the send
        // checks use the latest value.
        boolean signalLost = false;

        double distance = ParseUser.getCurrentUser().getParseGeoPoint("location")
                .distanceInKilometersTo(user.getParseGeoPoint("location"));
        // The send buttons and send checks read this field, so a header refresh changes what can
        // be sent.
        distanceKm = distance;
        Log.d(logTag, "Distance: " + distance);

        String name = user.getString("name");
        // Keeps only the first word of the name.
        if (name.contains(" ")) {
            name = name.substring(0, name.indexOf(" "));
        }
        // Caps the name at 12 characters. For example, "Abcdefghijklmno Xy" becomes
        // "Abcdefghijklmno" and then "Abcdefghijkl".
        if (name.length() > 12) {
            name = name.substring(0, 12);
        }
        // Adds the age computed from dateOfBirth after a comma.
        nameView.setText(name + ", "
                + DateUtils.getAge(user.getDate("dateOfBirth")));

        // The distance text and the border are updated first; the list background comes after.
        setDistanceText(distance, distanceView, user);
        applyBorderStyle(distance, borderView, user);

        ListView listView = getListView();

        // Reset to transparent background before applying distance-based alpha
        if (listView != null) {
            // Starts from a fully opaque transparent drawable, so inner distances show no noise.
            listView.setBackground(getResources().getDrawable(R.drawable.transparent));
            listView.getBackground().setAlpha(255);
        }

        // Below zone four nothing more happens apart from hiding the overlay. Beyond it the list
        // shows white noise that grows stronger towards the edge of the range.
        if (distance > distanceZoneFourKm) {
            if (listView != null) {
                listView.setBackground(
                        getResources().getDrawable(R.drawable.img_white_noise));
            }

            // Within the range the noise alpha rises step by step. With the 10 km example zones:
            // 8.5 km gives 50, 9.1 gives 90, 9.5 gives 150 and 9.8 gives 220.
            if (distance > distanceZoneFourKm && distance <= signalRangeKm) {
                if (distance >= distanceZoneFourKm && distance < distanceZoneThreeKm
                        && listView != null) {
                    // Alpha 50 is the faintest noise, in the band from zone four to zone three.
                    listView.getBackground().setAlpha(50);
                }
                if (distance >= distanceZoneThreeKm && distance < distanceZoneTwoKm
                        && listView != null) {
                    listView.getBackground().setAlpha(90);
                }
                if (distance >= distanceZoneTwoKm && distance < distanceZoneOneKm
                        && listView != null) {
                    listView.getBackground().setAlpha(150);
                }
                // This band ends just below the range. A distance exactly equal to the range
                // matches none of the four bands, so the noise keeps the drawable's own alpha.
                if (distance >= distanceZoneOneKm && distance < signalRangeKm
                        && listView != null) {
                    listView.getBackground().setAlpha(220);
                }

                // Anywhere inside the range the overlay is hidden.
                setSignalLostVisible(false);
            } else {
                // Beyond the range the overlay is shown and the method reports the signal as lost.
                setSignalLostVisible(true);
                signalLost = true;

                if (listView != null) {
                    // The strongest noise level is reused for out-of-range partners.
                    listView.getBackground().setAlpha(220);

                    // Favorites are exempt from the invisible range rule
                    if (ProfileSettings.isFavorite(
                            ParseUser.getCurrentUser(), partnerUser)) {
                        // A favorite partner out of range still shows the overlay, but the method
                        // returns false. The check only runs when a list view is present.
                        signalLost = false;
                    }
                }
            }
        } else {
            // Below zone four the overlay is hidden.
            setSignalLostVisible(false);
        }

        return signalLost;
    }

    private void applyBorderStyle(double distance, View borderView, ParseUser user) {
        // The partner blocking the user overrides distance and always gives the not-visible
        // border.
        boolean currentBlocked = ProfileSettings.isBlockedBy(
                ParseUser.getCurrentUser(), user);
        if (currentBlocked) {
            borderView.setBackground(
                    getResources().getDrawable(R.drawable.border_not_visible));
        } else {
            boolean currentVisible = ProfileSettings.isVisibleNow(
                    ParseUser.getCurrentUser(), this);
            boolean partnerVisible = ProfileSettings.isVisibleNow(user, this);
            // Both users must be visible for a distance border. Otherwise the not-visible border
            // is used.
            if (partnerVisible && currentVisible) {
                // Bands go from near to far: up to zone six, then up to zone five, up to zone four
                // and up to the full range. With the 10 km example, 2 km gives border_1km and 7 km
                // gives border_2_5_km.
                if (distance <= distanceZoneSixKm) {
                    borderView.setBackground(
                            getResources().getDrawable(R.drawable.border_1km));
                } else if (distance > distanceZoneSixKm && distance <= distanceZoneFiveKm) {
                    borderView.setBackground(
                            getResources().getDrawable(R.drawable.border_2km));
                } else if (distance > distanceZoneFiveKm && distance <= distanceZoneFourKm) {
                    borderView.setBackground(
                            getResources().getDrawable(R.drawable.border_2_5_km));
                } else if (distance > distanceZoneFourKm && distance <= signalRangeKm) {
                    borderView.setBackground(
                            getResources().getDrawable(R.drawable.border_further));
                } else {
                    // Beyond the signal range the border matches the not-visible style.
                    borderView.setBackground(
                            getResources().getDrawable(R.drawable.border_not_visible));
                }
            } else {
                // Either user being invisible gives the same border as being out of range.
                borderView.setBackground(
                        getResources().getDrawable(R.drawable.border_not_visible));
            }
        }
    }

    /**
     * Formats and sets the distance display text in the friend header.
     * Respects block and visibility state to show "Invisible" when appropriate.
     */
    public void setDistanceText(double distance, TextView distanceView, ParseUser user) {
        // A partner who blocked the user shows no distance text at all.
        boolean currentBlocked = ProfileSettings.isBlockedBy(
                ParseUser.getCurrentUser(), user);
        if (currentBlocked) {
            distanceView.setText("");
        } else {
            boolean currentVisible = ProfileSettings.isVisibleNow(
                    ParseUser.getCurrentUser(), this);
            boolean partnerVisible = ProfileSettings.isVisibleNow(user, this);
            if (partnerVisible && currentVisible) {
                String text;
                // Over 1 km the value is shown in kilometres, otherwise in metres.
                if (distance > 1) {
                    // The range is truncated to whole kilometres for this comparison and for the
                    // text. With a 2.5 km range, 2.3 km is reported as further than 2 km.
                    int signalRange = (int) NewFacesApp.getRadiusInKilometers(this);
                    if (distance > signalRange) {
                        text = getString(R.string.further_than_x_km, signalRange);
                    } else {
                        // Two decimals in the default locale: 2.345 km shows as "2.35 km", or with
                        // a comma where the locale uses one.
                        text = (String.format("%.2f", distance)) + " km";
                    }
                } else {
                    // No decimals after converting to metres: 0.4567 km shows as "457 m".
                    text = (String.format("%.0f", distance * 1000.0)) + " m";
                }
                distanceView.setText(text);
            } else if (!partnerVisible) {
                // Partner invisible: the invisible label is shown, whatever the current user's own
                // visibility.
                distanceView.setText(getString(R.string.invisible));
            } else {
                // Partner visible but the current user invisible: the text is left empty.
                distanceView.setText("");
            }
        }
    }
}
