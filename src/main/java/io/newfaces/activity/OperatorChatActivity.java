/*
 * Runs the operator chat as a list over a local content-provider cursor. onCreate derives fixed
 * per-user conversation and partner ids, wires the input, send and question views, loads the
 * banner, may store a welcome answer, and schedules setup runnables. sendMessage writes the user's
 * text to the same store and schedules a runnable with that text a second later.
 * saveServerTimeDifference refreshes the clock offset that stamps each message, and
 * setAdVisibility ties the banner to the keyboard state.
 */
package io.newfaces.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import java.util.Date;
import java.util.HashMap;

import io.newfaces.R;
import io.newfaces.adapter.ChatMessageAdapter;
import io.newfaces.config.AppConfig;
import io.newfaces.database.MyMessageContentProvider;
import io.newfaces.layout.KeyboardAwareEditText;
import io.newfaces.main.NewFacesApp;
import io.newfaces.model.Message;
import io.newfaces.operator.OperatorHelper;
import io.newfaces.util.AdRequestFactory;
import io.newfaces.util.LocationUtils;
import io.newfaces.util.PreferenceHelper;

/**
 * The chat with the app's own operator, kept only in the local message store: the user's
 * messages are answered from the operator's answers.
 */
public class OperatorChatActivity extends ListActivity {

    static final String TAG = OperatorChatActivity.class.getSimpleName();

    String partnerId;
    private String conversationId;
    private String userId;
    private KeyboardAwareEditText inputEditText;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_chat);

        // Requires a logged-in user. The ids are fixed per user: user id abc gives conversation
        // conversationIdOperatorabc and partner partnerIdOperatorabc, so every visit reopens the
        // same stored thread.
        userId = ParseUser.getCurrentUser().getObjectId();
        conversationId = "conversationIdOperator" + userId;
        partnerId = "partnerIdOperator" + userId;
        NewFacesApp.setActiveChat(this, userId, partnerId);

        inputEditText = (KeyboardAwareEditText) findViewById(R.id.chatEditTextInput);
        inputEditText.setBackPressedListener(new OperatorKeyboardCloseListener(this));
        inputEditText.setOnFocusChangeListener(new KeyboardFocusListener(this));
        inputEditText.setOnClickListener(new KeyboardClickListener(this));
        inputEditText.setOnEditorActionListener(new HideKeyboardOnDoneListener(this));
        findViewById(R.id.chatSendButton).setOnClickListener(new SendClickListener(this));
        findViewById(R.id.ivQuestion).setOnClickListener(new QuestionClickListener(this));

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = AdRequestFactory.createRequest(
                AppConfig.adKeywords, LocationUtils.getSavedLocation(this));
        adView.loadAd(adRequest);
        adView.setAdListener(new BannerAdListener(this));
        // Starts in the keyboard-closed state, so the banner shows unless the user is pro.
        setAdVisibility(true);

        Cursor messages = getContentResolver().query(MyMessageContentProvider.contentUri,
                null, "conversationId=?", new String[]{conversationId}, "time ASC");
        // Sorted oldest first. When opened from the radar, a welcome answer is stored first, and
        // its variant is chosen by whether the cursor holds no messages yet.
        if (getIntent().getBooleanExtra("cameFromRadar", false)) {
            OperatorHelper.sendOperatorMessage(this,
                    OperatorHelper.getWelcomeAnswer(this, messages.getCount() == 0).getLocalText());
            // Requeried so the cursor includes the welcome message before it is handed to the
            // adapter.
            messages.requery();
        }
        setListAdapter(new ChatMessageAdapter(this, this, messages));
        getListView().setOnItemClickListener(new OperatorItemClickListener(this));
        getListView().post(new OperatorScrollRunnable(this, getListView()));

        new Handler().postDelayed(new OperatorChatReadyRunnable(this), 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        new Handler().post(new ResumeChatRunnable(this));
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity and resumed after it.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Stores the typed message and lets the operator answer it.
     */
    final void sendMessage() {
        // Trimmed first, so blank or whitespace-only input sends nothing and leaves the field as
        // it is.
        String text = inputEditText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Message message = new Message();
        message.setConversationId(conversationId);
        message.setSenderId(userId);
        message.setRecipientId(partnerId);
        message.setText(text);
        message.setContentType(1);
        message.setStatus(1);
        // Client time plus the stored client-to-server difference: a clock at 1,000,000 ms with a
        // difference of 5,000 gives 1,005,000, and the default 0 leaves client time.
        message.setSentAt(new Date(new Date().getTime() + PreferenceHelper.getLong(
                "keyPrefTimeDifferenceBetweenClientAndServerMs", 0L, this)));
        OperatorHelper.insertMessage(this, message);
        inputEditText.setText("");
        // The runnable carries the sent text, because the field was just cleared.
        new Handler().postDelayed(new OperatorLoadRunnable(this, text), 1000);
        getListView().post(new OperatorScrollRunnable(this, getListView()));
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        // Closing the keyboard brings the banner back.
        setAdVisibility(true);
    }

    /**
     * The banner shows only while the keyboard is closed, and never for pro users.
     */
    final void setAdVisibility(boolean keyboardClosed) {
        if (keyboardClosed && !NewFacesApp.isProVersion(this)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    final void exitToMain() {
        // Opened from the radar, it simply goes back; otherwise it starts MainActivity, clearing
        // the activities above it, and finishes this one.
        if (getIntent().getBooleanExtra("cameFromRadar", false)) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    final void saveServerTimeDifference() {
        // The stored difference is zeroed before the server is asked, so messages sent before the
        // callback stores a new value carry plain client time.
        PreferenceHelper.putLong("keyPrefTimeDifferenceBetweenClientAndServerMs", 0L, this);
        ParseCloud.callFunctionInBackground("getServerTime", new HashMap<String, Object>(),
                new TimeSyncCallback(this));
    }
}
