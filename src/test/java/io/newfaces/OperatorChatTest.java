/*
 * Runs the operator chat end to end against Answer rows seeded on the server and tagged with a
 * per-instance nonce. openRadar signs up a visible user alone on the radar and starts
 * MainActivity. It waits until the first tile is the operator's and the synced answers contain the
 * nonce. A chat is opened either by clicking the tile's picture and replaying the intent
 * MainActivity started, or from the single notification the radar posts. shownTexts reads rows
 * through the chat's adapter, and the results are compared with the synced rows; deleteAnswers
 * removes every row this instance created.
 */
package io.newfaces;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.newfaces.activity.MainActivity;
import io.newfaces.activity.OperatorChatActivity;
import io.newfaces.radar.RadarFragment;
import io.newfaces.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The operator chat, opened as the radar opens it, answering from the server's Answer rows. */
public class OperatorChatTest extends AppTest {

    /**
     * The nonce tells this instance's synced texts apart from rows that other tests leave on the
     * server.
     */
    private final String nonce = "n" + System.nanoTime();
    private final List<String> answerIds = new ArrayList<String>();
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @After
    public void deleteAnswers() throws Exception {
        for (String id : answerIds) {
            rest("DELETE", "/classes/Answer/" + id, null);
        }
    }

    private void answer(int type, int order) throws Exception {
        // Type 3, order 1 gives the text "t3o1 " followed by the nonce.
        answerIds.add(rest("POST", "/classes/Answer", new JSONObject().put("type", type).put("order", order)
                .put("en", "t" + type + "o" + order + " " + nonce).toString()).getString("objectId"));
    }

    /** A visible user alone on the radar; returns once the radar shows and the answers are synced. */
    private View openRadar() throws Exception {
        ParseUser user = signUp("Ola");
        user.put("alreadySetProfile", true);
        user.put("location", new ParseGeoPoint(20 + 40 * Math.random(), -120 + 60 * Math.random()));
        user.put("currentStatus", 1);
        // currentStatus 1 and a visibleUntil one hour ahead (3600000 ms) make the user visible on
        // the radar.
        user.put("visibleUntil", new Date(System.currentTimeMillis() + 3600000));
        user.save();
        // The controller is kept so that tests can pause, stop and restart the main screen later.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        waitUntil(() -> operatorTile() != null
                && PreferenceHelper.getString("keyPrefAnswersOperator", "", app).contains(nonce));
        return operatorTile();
    }

    /** The first tile of the radar, which is the operator's when nobody is near. */
    private View operatorTile() {
        RadarFragment radar = (RadarFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (radar == null || radar.getListAdapter() == null || radar.getListAdapter().getCount() == 0) {
            return null;
        }
        ListView list = radar.getListView();
        list.measure(1080, 1920);
        // The list is measured and laid out at a phone-sized area, so that getChildAt(0) returns a
        // row view.
        list.layout(0, 0, 1080, 1920);
        View tile = list.getChildAt(0).findViewById(R.id.firstRow);
        // The operator's tile shows "Lois" in its distance field; the helper fails rather than
        // return another tile.
        assertEquals("Lois", ((TextView) tile.findViewById(R.id.tvDistanceElement1)).getText().toString());
        return tile;
    }

    private OperatorChatActivity open(Activity from, View tile) {
        tile.findViewById(R.id.ivPictureElement1).performClick();
        // Replays the intent the click started to build the chat activity.
        return Robolectric.buildActivity(OperatorChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Lets the radar's deferred operator notification come and opens the chat from it. */
    private OperatorChatActivity openFromNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted.
        assertEquals(1, notifications.size());
        Intent intent = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(OperatorChatActivity.class, intent).setup().get();
    }

    private static List<String> shownTexts(OperatorChatActivity chat) {
        ListView list = chat.getListView();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds each row afresh from the adapter, independent of what the
            // list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.txtChatMessage)).getText().toString());
        }
        return texts;
    }

    /** Sends the text and returns the operator's reply, the one new message besides the text. */
    private String reply(OperatorChatActivity chat, String text) {
        List<String> before = shownTexts(chat);
        ((EditText) chat.findViewById(R.id.chatEditTextInput)).setText(text);
        chat.findViewById(R.id.chatSendButton).performClick();
        // Advances the looper one second so that the delayed reply gets posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> added = shownTexts(chat);
        for (String old : before) {
            // List.remove drops only the first equal text, so repeated texts are counted
            // correctly. For example, before [w] and after [w, text, r] leave [r].
            added.remove(old);
        }
        assertTrue(added.remove(text));
        assertEquals(1, added.size());
        return added.get(0);
    }

    /** The synced texts of one type and order (order -1: any), as the app keeps them. */
    private List<String> synced(int type, int order) throws Exception {
        // An absent preference reads as "[]" and gives an empty list.
        JSONArray all = new JSONArray(PreferenceHelper.getString("keyPrefAnswersOperator", "[]", app));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getInt("type") == type && (order < 0 || a.getInt("order") == order)) {
                texts.add(a.getString("en"));
            }
        }
        return texts;
    }

    private String unreadBadge() {
        TextView badge = (TextView) operatorTile().findViewById(R.id.tvMessagesElement1);
        // A hidden badge reads as an empty string.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void opensWithWelcomeFromNotificationAndRadarTile() throws Exception {
        answer(0, 0);
        answer(0, 1);
        openRadar();

        // One second lets the deferred notification post and the unread badge appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", unreadBadge());
        // The chat opens over the main screen, which shows the radar again once the chat is closed.
        mainScreen.pause().stop();
        OperatorChatActivity fromNotification = openFromNotification();
        List<String> texts = shownTexts(fromNotification);
        // Only the order-0 welcome is shown.
        assertEquals(1, texts.size());
        assertTrue(synced(0, 0).contains(texts.get(0)));
        fromNotification.finish();
        mainScreen.restart().start().resume();
        // Reading the chat clears the unread badge.
        assertEquals("", unreadBadge());

        OperatorChatActivity fromRadar = open(main, operatorTile());
        texts = shownTexts(fromRadar);
        // The earlier welcome and a new one from order 1 are both shown.
        assertEquals(2, texts.size());
        assertTrue(synced(0, 1).contains(texts.get(1)));
    }

    @Test
    public void answersTipJokeAndAnythingElse() throws Exception {
        answer(1, 0);
        answer(3, 0);
        answer(3, 1);
        answer(4, 0);
        openRadar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OperatorChatActivity chat = open(main, operatorTile());

        // every tip once before any comes again (texts may repeat: other tests' rows)
        List<String> tips = synced(3, -1);
        List<String> given = new ArrayList<String>();
        for (int i = 0; i < tips.size(); i++) {
            given.add(reply(chat, "Give me a tip"));
        }
        Collections.sort(tips);
        Collections.sort(given);
        assertEquals(tips, given);
        assertTrue(synced(4, -1).contains(reply(chat, "tell me a joke")));
        assertTrue(synced(1, -1).contains(reply(chat, "how are you?")));
    }

    @Test
    public void questionButtonAndBackReturnToRadar() throws Exception {
        answer(0, 0);
        View tile = openRadar();
        OperatorChatActivity fromRadar = open(main, tile);
        fromRadar.findViewById(R.id.ivQuestion).performClick();
        assertTrue(fromRadar.isFinishing());
        // Opened from the radar, the question button just finishes the chat and starts nothing.
        assertEquals(null, shadowOf(fromRadar).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OperatorChatActivity fromNotification = openFromNotification();
        fromNotification.findViewById(R.id.ivQuestion).performClick();
        assertTrue(fromNotification.isFinishing());
        Intent radar = shadowOf(fromNotification).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), radar.getComponent().getClassName());
        // Opened from the notification, it starts MainActivity with CLEAR_TOP so the existing main
        // screen is brought back.
        assertTrue((radar.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        OperatorChatActivity again = open(main, operatorTile());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // Back finishes the chat without starting another activity.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
