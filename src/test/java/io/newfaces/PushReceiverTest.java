/*
 * Drives the app's Parse push receiver by broadcasting com.parse.push.intent.RECEIVE with a JSON
 * payload under com.parse.Data. The tests then check what follows: messages stored locally and
 * marked on the server, unread counts, a local broadcast, and notifications whose ids are the
 * hashCode of a conversation or user id. They also check the chat and favourites screens reacting
 * to visibility and block pushes. The push helper returns once the receiver's wake lock is
 * released, which the tests take as the end of its work. The message and newUser helpers first
 * create the server records a push points to, so every id in a payload belongs to a real object.
 */
package io.newfaces;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import io.newfaces.activity.ChatActivity;
import io.newfaces.activity.MainActivity;
import io.newfaces.main.NewFacesApp;
import io.newfaces.radar.FavoritesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push receiver, driven by the intent Parse's push service delivers. */
public class PushReceiverTest extends AppTest {

    final Context app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers the push and waits until the receiver let go of its wake lock. */
    void push(JSONObject data) throws Exception {
        // setPackage keeps the broadcast inside the app, and the payload travels as a JSON string.
        Intent intent = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra("com.parse.Data", data.toString()));
        // The lock must exist and no longer be held; the null check keeps the first poll from
        // failing before any lock was taken.
        waitUntil(() -> ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A text message from Ben, saved on the server, as its push. */
    JSONObject message(String senderId, String conversationId, String text) throws Exception {
        // The message is posted to the Message class with status 1, and the returned objectId
        // becomes the push's messageId.
        JSONObject data = new JSONObject().put("conversationId", conversationId).put("senderId", senderId)
                .put("recipientId", ParseUser.getCurrentUser().getObjectId()).put("text", text).put("contentType", 1);
        String id = rest("POST", "/classes/Message", data.put("status", 1).toString()).getString("objectId");
        // put changes data in place, so the payload also still carries status 1 from the POST,
        // with the push fields added on top.
        return data.put("pushType", "message").put("messageId", id).put("senderName", "Ben")
                .put("sentAt", System.currentTimeMillis()).put("gender", 2);
    }

    static String newUser(String name, String fields) throws Exception {
        // System.nanoTime is appended to the username so repeated runs on the same server do not
        // clash, while name keeps the plain name. fields is spliced in as raw JSON and must start
        // with a comma when not empty.
        return rest("POST", "/users", "{\"username\":\"" + name + System.nanoTime() + "\",\"password\":\"x\",\"name\":\""
                + name + "\",\"gender\":2" + fields + "}").getString("objectId");
    }

    @Test
    public void chatPushIsStoredCountedAndOpensTheChat() throws Exception {
        String senderId = newUser("Ben", "");
        String me = signUp("Ana").getObjectId();
        String conversationId = "conv" + System.nanoTime();
        List<String> broadcasts = new ArrayList<>();
        // Each local broadcast of actionTypeReceivedNewMessage is recorded by its userId extra, so
        // the test can check that exactly one went out, for the sender.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("userId"));
            }
        }, new IntentFilter("actionTypeReceivedNewMessage"));
        JSONObject data = message(senderId, conversationId, "Hi there");
        push(data);

        // hasMessageWithId looks at the locally stored messages of the conversation.
        assertTrue(ChatActivity.hasMessageWithId(conversationId, data.getString("messageId"), app));
        assertEquals(1, NewFacesApp.getUnreadMessages(app, me, senderId));
        assertEquals(Arrays.asList(senderId), broadcasts);
        // The receiver moves the server status from 1, as posted, to 2.
        assertEquals(2, rest("GET", "/classes/Message/" + data.getString("messageId"), null).getInt("status"));
        // The notification id is the conversation id's hashCode, so one conversation maps to one
        // notification.
        Notification notification = shadowOf(notifications).getNotification(conversationId.hashCode());
        assertEquals("Ben", shadowOf(notification).getContentTitle());
        assertEquals("Hi there", shadowOf(notification).getContentText());
        // Ben has no picture: the placeholder stands in.
        assertNotNull(notification.getLargeIcon());

        // The notification's saved intent opens ChatActivity; starting the chat from it must clear
        // both the notification and the unread count.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        assertNull(shadowOf(notifications).getNotification(conversationId.hashCode()));
        assertEquals(0, NewFacesApp.getUnreadMessages(app, me, senderId));
        chat.pause().stop().destroy();
    }

    @Test
    public void chatPushBranches() throws Exception {
        String senderId = newUser("Ben", "");
        String me = signUp("Ida").getObjectId();
        String conversationId = "conv" + System.nanoTime();
        // A message already stored (the same push again) is ignored.
        JSONObject first = message(senderId, conversationId, "One");
        push(first);
        // The second delivery of the same payload must leave the count at one.
        push(first);
        assertEquals(1, NewFacesApp.getUnreadMessages(app, me, senderId));
        // In the open chat a message is stored and read, and not notified.
        notifications.cancelAll();
        // The chat is open for this partner and conversation, so the second message arrives while
        // the chat is open.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("partnerId", senderId).putExtra("conversationId", conversationId)).setup();
        JSONObject second = message(senderId, conversationId, "Two");
        push(second);
        // The chat is closed before the checks: the message must still be stored, with unread 0,
        // no notification and status 2.
        chat.pause().stop().destroy();
        assertTrue(ChatActivity.hasMessageWithId(conversationId, second.getString("messageId"), app));
        assertEquals(0, NewFacesApp.getUnreadMessages(app, me, senderId));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, rest("GET", "/classes/Message/" + second.getString("messageId"), null).getInt("status"));
    }

    @Test
    public void favoriteNearbyPushNotifiesWithPicture() throws Exception {
        signUp("Eva");
        String favoriteId = newUser("Zoe", "");
        // thumbUrl points to a 7 by 5 PNG uploaded first, so the large icon can be matched to it.
        push(new JSONObject().put("pushType", "favoriteNearby").put("userId", favoriteId).put("name", "Zoe")
                .put("distance", "250 m").put("thumbUrl", uploadPng(7, 5)));

        Notification notification = shadowOf(notifications).getNotification(favoriteId.hashCode());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        // The text is built from the push's name and distance, and the title is the app name.
        assertEquals("Zoe is nearby (250 m).", shadowOf(notification).getContentText());
        Bitmap picture = notification.getLargeIcon().getBitmap();
        // Width times height must be 7 * 5 = 35 pixels, the uploaded image's size.
        assertEquals(7 * 5, picture.getWidth() * picture.getHeight());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // A tap opens ChatActivity with partnerId set to the favourite's id.
        assertEquals(favoriteId, open.getStringExtra("partnerId"));
    }

    @Test
    public void invisibleAndBlockedPushesReachChatAndFavorites() throws Exception {
        Random random = new Random();
        // A random point, latitude 20 to 60 and longitude -120 to -60, makes other runs' users
        // unlikely to be near.
        double lat = 20 + 40 * random.nextDouble(), lon = -120 + 60 * random.nextDouble();
        // The partner is 0.003 degrees of longitude east and visible until 2100, so both screens
        // show metres. At latitude 40 that is about 334 m times cos 40, roughly 256 m.
        String partnerId = newUser("Zoe", ",\"currentStatus\":1,\"visibleUntil\":{\"__type\":\"Date\",\"iso\":\"2100-01-01T00:00:00Z\"}"
                + ",\"location\":{\"__type\":\"GeoPoint\",\"latitude\":" + lat + ",\"longitude\":" + (lon + 0.003) + "}");
        ParseUser me = signUp("Max");
        me.put("location", new ParseGeoPoint(lat, lon));
        me.put("currentStatus", 1);
        me.put("visibleUntil", new Date(System.currentTimeMillis() + 3600000));
        // The partner is this user's only favourite, so it takes the first row read by
        // favoriteRow.
        me.put("favoritedUsers", Arrays.asList(partnerId));
        me.put("alreadySetProfile", true);
        me.save();

        // The opening time is kept so the wait below can require more than 3 s to have passed.
        long opened = System.currentTimeMillis();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("partnerId", partnerId).putExtra("cameFromRadar", true)).setup();
        TextView chatDistance = chat.get().findViewById(R.id.tvChatFriendDistance);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The radar comes first; the favourites replace it once its query is answered.
        waitUntil(() -> NewFacesApp.getLastRefreshRadar(app) != null);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new FavoritesFragment()).commit();
        // Past the chat's own first refresh (2 s after opening); its next one is a minute later.
        waitUntil(() -> System.currentTimeMillis() - opened > 3000 && chatDistance.getText().toString().endsWith(" m")
                && favoriteRow(main, R.id.tvDistance).endsWith(" m"));

        // The server is changed before each push so the screens' reloads read the new state:
        // currentStatus 0 here, and blockedUsers holding this user later.
        rest("PUT", "/users/" + partnerId, "{\"currentStatus\":0}");
        push(new JSONObject().put("pushType", "wentInvisible").put("userId", partnerId));
        // Going invisible makes the chat show the invisible text and empties the distance in the
        // favourites row.
        waitUntil(() -> chatDistance.getText().toString().equals(app.getString(R.string.invisible))
                && favoriteRow(main, R.id.tvDistance).isEmpty());

        rest("PUT", "/users/" + partnerId, "{\"blockedUsers\":[\"" + me.getObjectId() + "\"]}");
        push(new JSONObject().put("pushType", "blockedYou").put("userId", partnerId));
        // The block push must both raise a dialog and show the blocked-you badge in the favourites
        // row.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && favoriteRow(main, R.id.ivBlockedYou).equals("shown"));
        assertEquals(app.getString(R.string.dialog_blocked_you_title, "Zoe"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        chat.pause().stop().destroy();
    }

    /** In the favourites' first row: the text of view id, or "shown" for a visible image. */
    static String favoriteRow(MainActivity main, int id) {
        // A missing list, row or view all end in "?", so this can be polled before the list is
        // built.
        ListView list = main.findViewById(android.R.id.list);
        View view = list == null || list.getChildAt(0) == null ? null : list.getChildAt(0).findViewById(id);
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // A view that is not text counts as "shown" only when VISIBLE; a hidden or gone one gives
        // "?".
        return view != null && view.getVisibility() == View.VISIBLE ? "shown" : "?";
    }

    /** Uploads a width x height PNG as a Parse file; returns its URL. */
    static String uploadPng(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is encoded with javax.imageio, not Android's Bitmap, and saved as a ParseFile
        // so the push can carry a real server URL.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        ParseFile file = new ParseFile("thumb.png", png.toByteArray());
        file.save();
        return file.getUrl();
    }
}
