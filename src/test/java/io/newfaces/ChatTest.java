/*
 * Runs the chat screen end to end under Robolectric against the local Parse Server, with a
 * signed-in user and a chat partner placed 500 m apart. Each test opens ChatActivity from an
 * intent, a notification or another screen, then checks its views, toasts and dialogs, and what
 * the server and the local message provider hold afterwards. The partner acts only over REST
 * through asBen with his own session token. The signed-in user's server data is read back with the
 * master-key rest helper through find, myMessages, myConversation and myList. Messages reach the
 * app only as push broadcasts that push replays, and stopChatRefresh cancels the chat's static
 * refresh timer after every test.
 */
package io.newfaces;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import io.newfaces.activity.ChatActivity;
import io.newfaces.activity.ChatPreviewActivity;
import io.newfaces.activity.ChatRefreshTask;
import io.newfaces.activity.ChooseChatBackgroundActivity;
import io.newfaces.activity.FullScreenImageActivity;
import io.newfaces.activity.ImageTransitionActivity;
import io.newfaces.activity.MainActivity;
import io.newfaces.activity.UpgradeToProActivity;
import io.newfaces.database.MyMessageContentProvider;
import io.newfaces.main.NewFacesApp;
import io.newfaces.provider.InternalStorageContentProvider;
import io.newfaces.util.DateUtils;
import io.newfaces.util.StringUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat between me (Ann, signed in here) and Ben, about 500 m apart at a random place and both
 * visible. Ben acts through the server as his own device would; his messages reach me by push.
 */
public class ChatTest extends AppTest {

    /**
     * The partner's birth date in epoch milliseconds. BEN is the header the chat is expected to
     * show: the first word of the partner's name and the age DateUtils computes from that date, so
     * the expectation keeps matching as time passes.
     */
    private static final long BORN_1992 = 694224000000L;
    private static final String BEN = "Ben, " + DateUtils.getAge(new Date(BORN_1992));

    /**
     * The signed-in user, who is also Parse's current user on the device because signUp signs in.
     * Tests change some of its fields locally to steer the chat's checks.
     */
    private ParseUser me;
    /**
     * The partner's objectId, then his session token; benSession stays null until the partner's
     * sign-up returns, so that first asBen call goes without a session header.
     */
    private String ben;
    private String benSession;
    /**
     * JUnit builds a new instance for each test, so every test draws its own spot: latitude in
     * [20, 60) and longitude in [-120, -60). Every position in the test is an offset from it.
     */
    private final double lat = 20 + Math.random() * 40;
    private final double lon = -120 + Math.random() * 60;

    /**
     * Runs before each test. It signs the partner up over REST and then signs the device user up
     * at the exact spot. Both users are visible (currentStatus 1) until one hour from now, and
     * both have a set profile.
     */
    @Before
    public void placeTwoUsers() throws Exception {
        // Now plus 3,600,000 ms, one hour. It serves as the visibleUntil deadline for both users,
        // which stays in the future for the whole test.
        long hour = System.currentTimeMillis() + 3600000L;
        // The partner is created with typed REST values: date() gives Date fields and at(0.5) puts
        // him 0.5 km due north. That offset is where the "500 m" the chat header shows comes from.
        JSONObject signedUp = asBen("POST", "/users", new JSONObject().put("username", "Ben" + System.nanoTime())
                .put("password", "secret").put("name", "Ben Miller").put("gender", 0).put("status", "Coffee first")
                .put("currentStatus", 1).put("visibleUntil", date(hour)).put("dateOfBirth", date(BORN_1992)).put("location", at(0.5)));
        // The session token returned by sign-up authenticates every later asBen call as the
        // partner.
        ben = signedUp.getString("objectId");
        benSession = signedUp.getString("sessionToken");
        // The device user's fields are set on the local object and saved in one request.
        // alreadySetProfile true lets the main screen start without profile setup.
        me = signUp("Ann");
        me.put("location", new ParseGeoPoint(lat, lon));
        me.put("currentStatus", 1);
        me.put("visibleUntil", new Date(hour));
        me.put("alreadySetProfile", true);
        me.save();
    }

    /**
     * Runs after each test, even after a failure, because periodicTimer is static and outlives the
     * activity.
     */
    @After
    public void stopChatRefresh() {
        // As the chat's onPause does, or its refresh timer would run on into the next test.
        if (ChatActivity.periodicTimer != null) {
            ChatActivity.periodicTimer.cancel();
        }
    }

    /**
     * A Parse REST Date value. Instant.toString gives ISO-8601 in UTC; for example, 0 becomes
     * "1970-01-01T00:00:00Z".
     */
    private static JSONObject date(long ms) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", java.time.Instant.ofEpochMilli(ms).toString());
    }

    /**
     * A Parse REST GeoPoint km kilometres due north of the test spot. Kilometres become degrees of
     * latitude by dividing by 111.19493 km per degree: 0.5 km gives about 0.0045°. Longitude is
     * unchanged, so the distance is purely north-south.
     */
    private JSONObject at(double km) throws Exception {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", lat + km / 111.19493).put("longitude", lon);
    }

    /**
     * Sends a request as the partner's own device would, with the client key and, once known, his
     * session token. A byte[] body is uploaded raw as image/jpeg; any other body goes out as its
     * toString() in UTF-8 JSON. A body is always written.
     */
    private JSONObject asBen(String method, String path, Object body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "newfaces");
        connection.setRequestProperty("X-Parse-Client-Key", "newfaces-client-key");
        if (benSession != null) {
            connection.setRequestProperty("X-Parse-Session-Token", benSession);
        }
        connection.setRequestProperty("Content-Type", body instanceof byte[] ? "image/jpeg" : "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8"));
        }
        // HttpURLConnection.getInputStream throws on a 4xx or 5xx status, so a refused call fails
        // the test here. The \A delimiter makes next() return the whole response.
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        }
    }

    /** Ben starts a conversation with me: {conversationId, messageId}. */
    private String[] benStarts() throws Exception {
        // The createConversation cloud function opens the conversation from the partner's side
        // with a first message and a distance of 500 m. It returns both new ids under "result".
        JSONObject result = asBen("POST", "/functions/createConversation", new JSONObject().put("withUserId", me.getObjectId())
                .put("distanceInMeters", 500).put("message", "Hello Ann")).getJSONObject("result");
        // The push for that first message is replayed on the device so the app stores it and
        // raises its notification.
        push(result.getString("conversationId"), result.getString("messageId"), "Hello Ann", 1, System.currentTimeMillis());
        return new String[]{result.getString("conversationId"), result.getString("messageId")};
    }

    /** The push of Ben's message, as this device receives it. */
    private void push(String conversationId, String messageId, String text, int contentType, long sentAt) throws Exception {
        // The payload the app's push receiver reads. contentType is 1 for text, 2 for a picture
        // and 3 for a system line, as the tests below use it. thumbUrl is left empty.
        JSONObject data = new JSONObject().put("pushType", "message").put("messageId", messageId).put("conversationId", conversationId)
                .put("senderId", ben).put("senderName", "Ben Miller").put("text", text).put("contentType", contentType)
                .put("sentAt", sentAt).put("gender", 0).put("thumbUrl", "");
        // The app receives the broadcast under Parse's push action, with the payload as JSON under
        // com.parse.Data. Idling the main looper lets the receiver run before push returns.
        Intent intent = new Intent("com.parse.push.intent.RECEIVE").setPackage("io.newfaces");
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra("com.parse.Data", data.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chat as a notification (with a conversation) or the radar (without one) starts it. */
    private Intent chatWithBen(String conversationId) {
        // With no conversationId the intent reads as coming from the radar, so cameFromRadar is
        // exactly conversationId == null.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("partnerId", ben)
                .putExtra("conversationId", conversationId).putExtra("cameFromRadar", conversationId == null);
    }

    /** Starts the chat and waits until it has loaded the partner. */
    private static ActivityController<ChatActivity> open(Intent intent) throws Exception {
        // setup() runs create, start and resume. The extra 300 ms of looper time runs the chat's
        // delayed setup, and the wait covers the partner load, which ends with partnerUser set and
        // the progress bar hidden.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = controller.get();
        // The chat finishes its setup 300 ms after it is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> chat.partnerUser != null && chat.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return controller;
    }

    private static MainActivity startApp() throws Exception {
        // The first picture element of the radar being shown marks that the main screen has loaded
        // nearby users.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.ivPictureElement1) != null && main.findViewById(R.id.ivPictureElement1).isShown());
        return main;
    }

    private static void type(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.chatEditTextInput)).setText(text);
    }

    /** Types and taps send; true when the text went out, false when a notice refused it. */
    private static boolean send(ChatActivity chat, String text) throws Exception {
        // Clearing earlier toasts means a toast found afterwards can only come from this send.
        // Success is the input emptied, no local row still holding an empty messageId, and no
        // dialog (such as progress) showing.
        ShadowToast.reset();
        type(chat, text);
        click(chat, R.id.chatSendButton);
        waitUntil(() -> ShadowToast.getLatestToast() != null || (text(chat, R.id.chatEditTextInput).isEmpty()
                && !localIds().contains("") && !ShadowDialog.getLatestDialog().isShowing()));
        return ShadowToast.getLatestToast() == null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        // The drawable resource an ImageView was filled from, so tests can tell the active and
        // inactive icon variants apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent nextStarted() {
        // Takes the next activity the application started from its queue, or null when nothing was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View row(ListView list, int position, int id) {
        // Asks the adapter for a fresh row view instead of a laid-out child, so any position can
        // be checked even when it is off screen.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) row(list, position, R.id.txtChatMessage)).getText().toString();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void waitForProgress() throws Exception {
        // Waits until the latest dialog, the progress dialog of a block or favourite change, is
        // dismissed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The server ids of the local message rows, oldest first. */
    private static List<String> localIds() {
        // Reads straight from the app's message provider, oldest first. The tests wait for no
        // empty id to remain before comparing ids with the server's objectIds, so an empty id
        // marks a row not yet confirmed by the server.
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MyMessageContentProvider.contentUri, new String[]{"messageId"}, null, null, "time ASC")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    private JSONArray find(String className, String where) throws Exception {
        // ME in the where clause becomes the signed-in user's objectId before URL-encoding.
        // Results are ordered by createdAt, so index 0 is the oldest; for example, myMessages(1)
        // queries {"senderId":"<id>","contentType":1}.
        return rest("GET", "/classes/" + className + "?order=createdAt&where=" + URLEncoder.encode(where.replace("ME", me.getObjectId()), "UTF-8"), null)
                .getJSONArray("results");
    }

    private JSONArray myMessages(int contentType) throws Exception {
        return find("Message", "{\"senderId\":\"ME\",\"contentType\":" + contentType + "}");
    }

    private JSONObject myConversation() throws Exception {
        // The first conversation in which the signed-in user is either side. getJSONObject(0)
        // throws when there is none.
        return find("Conversation", "{\"$or\":[{\"user1\":\"ME\"},{\"user2\":\"ME\"}]}").getJSONObject(0);
    }

    private JSONArray myList(String field) throws Exception {
        // Reads the user's array field fresh from the server with the master key, not from the
        // cached local user.
        return rest("GET", "/users/" + me.getObjectId(), null).getJSONArray(field);
    }

    @Test
    public void opensFromRadarAndFavourites() throws Exception {
        // The partner writes first, so he shows on the radar and the chat opened from there
        // already holds his message.
        benStarts();
        MainActivity main = startApp();
        click(main, R.id.ivPictureElement1);
        ActivityController<ChatActivity> controller = open(nextStarted());
        ChatActivity chat = controller.get();
        assertEquals(BEN, text(chat, R.id.tvChatFriendName));
        assertEquals("500 m", text(chat, R.id.tvChatFriendDistance));
        waitUntil(() -> chat.getListView().getCount() == 1);
        assertEquals("Hello Ann", rowText(chat.getListView(), 0));
        type(chat, "See you at");
        // Destroying the chat and reopening it with the same intent must restore the unsent draft.
        controller.pause().stop().destroy();
        ChatActivity again = open(chat.getIntent()).get();
        assertEquals("See you at", text(again, R.id.chatEditTextInput));
        // The info button returns to the radar behind the chat.
        click(again, R.id.ivChatToolbarExplore);
        // The main screen is still behind the chat, so the info button only finishes it; no new
        // activity starts.
        assertTrue(again.isFinishing());
        assertNull(nextStarted());

        // The partner turns invisible on the server and is favourited. The pro flag opens the
        // favourites list, and a chat opened from there shows the invisible text instead of a
        // distance.
        rest("PUT", "/users/" + ben, "{\"currentStatus\":0}");
        me.addUnique("favoritedUsers", ben);
        me.save();
        NewFacesApp.setProVersion(main, true);
        click(main, R.id.layoutFavorites);
        waitUntil(() -> main.findViewById(android.R.id.list) instanceof ListView
                && ((ListView) main.findViewById(android.R.id.list)).getCount() > 0);
        ListView favourites = main.findViewById(android.R.id.list);
        favourites.getAdapter().getView(0, null, favourites).performClick();
        ChatActivity fromFavourites = open(nextStarted()).get();
        assertEquals(BEN, text(fromFavourites, R.id.tvChatFriendName));
        assertEquals(main.getString(R.string.invisible), text(fromFavourites, R.id.tvChatFriendDistance));
    }

    @Test
    public void opensFromNotification() throws Exception {
        // The app posts the message notification with the id conversationId.hashCode(), and its
        // PendingIntent carries the intent that opens the chat.
        String conversationId = benStarts()[0];
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ChatActivity chat = open(shadowOf(shadowOf(notifications).getNotification(conversationId.hashCode()).contentIntent)
                .getSavedIntent()).get();
        assertEquals(BEN, text(chat, R.id.tvChatFriendName));
        assertEquals("Hello Ann", rowText(chat.getListView(), 0));
        // No screen of the app is behind it: the info button opens the main screen.
        click(chat, R.id.ivChatToolbarExplore);
        assertTrue(chat.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void partnerLoadIsRetried() throws Exception {
        // Ben's profile can't be read at first.
        rest("PUT", "/users/" + ben, "{\"ACL\":{\"" + ben + "\":{\"read\":true}}}");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWithBen(null)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> chat.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        rest("PUT", "/users/" + ben, "{\"ACL\":{\"*\":{\"read\":true}}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only a loaded partner lets the chat send.
        waitUntil(() -> chat.findViewById(R.id.chatSendButton).hasOnClickListeners()
                && chat.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void failedConversationLookupTellsOfNoConnectionAndLeaves() throws Exception {
        benStarts();
        // The server refuses to look conversations up.
        JSONObject permissions = rest("GET", "/schemas/Conversation", null).getJSONObject("classLevelPermissions");
        // The class permissions are copied through toString() before find is changed, so the
        // unchanged original is what the finally block puts back for the next tests.
        rest("PUT", "/schemas/Conversation", new JSONObject().put("classLevelPermissions",
                new JSONObject(permissions.toString()).put("find", new JSONObject())).toString());
        try {
            ChatActivity chat = open(chatWithBen(null)).get();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(chat.getString(R.string.dialog_message_no_connection),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(chat.isFinishing());
        } finally {
            rest("PUT", "/schemas/Conversation", new JSONObject().put("classLevelPermissions", permissions).toString());
        }
    }

    @Test
    public void firstMessageCreatesTheConversationUnlessRefused() throws Exception {
        ChatActivity chat = open(chatWithBen(null)).get();
        assertFalse(send(chat, "call 0176 555 1234"));
        assertEquals(chat.getString(R.string.invalid_chat_text_message), lastToast());

        assertTrue(send(chat, "Hi Ben, coffee?"));
        JSONObject conversation = myConversation();
        assertEquals(ben, conversation.getString("user2"));
        assertFalse(conversation.getBoolean("accepted"));
        JSONObject message = myMessages(1).getJSONObject(0);
        assertEquals("Hi Ben, coffee?", message.getString("text"));
        assertEquals(conversation.getString("objectId"), message.getString("conversationId"));
        assertEquals(1, chat.getListView().getCount());
        assertEquals(message.getString("objectId"), localIds().get(0));
    }

    @Test
    public void creatorSendsAtMostTheQuotaUntilThePartnerReplies() throws Exception {
        ChatActivity chat = open(chatWithBen(null)).get();
        for (char c = 'a'; c <= 'e'; c++) {
            assertTrue(send(chat, "Message " + c));
        }
        String waiting = chat.getString(R.string.waiting_for_accept_toast, "Ben Miller");
        assertFalse(send(chat, "Are you there?"));
        assertEquals(waiting, lastToast());
        assertEquals(R.drawable.ic_send_message_inactive, icon(chat, R.id.chatSendButton));
        // The quota holds for pictures too.
        assertEquals(R.drawable.ic_send_image_inactive, icon(chat, R.id.chatSendPictureButton));
        ShadowToast.reset();
        click(chat, R.id.chatSendPictureButton);
        waitUntil(() -> waiting.equals(lastToast()));
        assertEquals(5, myMessages(1).length());

        // Ben answers; the server pushes his reply here.
        String conversationId = myConversation().getString("objectId");
        // The partner accepts with a reply through the acceptConversation function. The list then
        // holds 6 rows, the five sent plus his reply, and the sixth text goes through.
        JSONObject reply = asBen("POST", "/functions/acceptConversation", new JSONObject().put("withUserId", me.getObjectId())
                .put("message", "Hi Ann").put("distanceInMeters", 500).put("conversationId", conversationId));
        push(conversationId, reply.getJSONObject("result").getString("messageId"), "Hi Ann", 1, System.currentTimeMillis());
        waitUntil(() -> chat.getListView().getCount() == 6);
        assertTrue(send(chat, "Are you there?"));
        assertEquals(6, myMessages(1).length());
    }

    @Test
    public void sentTextShowsAtOnceAndIsSavedForBothUsers() throws Exception {
        String conversationId = benStarts()[0];
        ChatActivity chat = open(chatWithBen(conversationId)).get();
        // My reply accepts his conversation.
        assertTrue(send(chat, "Hi Ben"));
        assertTrue(myConversation().getBoolean("accepted"));

        type(chat, "How are you?");
        click(chat, R.id.chatSendButton);
        // One idle without waiting shows the row at index 2 (his message, the first reply, this
        // one) before the upload finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("How are you?", rowText(chat.getListView(), 2));
        waitUntil(() -> !localIds().contains(""));
        JSONObject message = myMessages(1).getJSONObject(1);
        assertEquals("How are you?", message.getString("text"));
        assertEquals(message.getString("objectId"), localIds().get(2));
        // The message's ACL names exactly the two users, each with read and write.
        JSONObject acl = message.getJSONObject("ACL");
        assertEquals(2, acl.length());
        for (String user : new String[]{ben, me.getObjectId()}) {
            assertTrue(acl.getJSONObject(user).getBoolean("read") && acl.getJSONObject(user).getBoolean("write"));
        }
    }

    /**
     * A 40 x 20 JPEG. Width and height differ, so a turned picture shows up as swapped dimensions.
     */
    private static byte[] landscape() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Taps the picture button, picks camera (0) or gallery (1), and returns what that starts. */
    private static Intent pick(ChatActivity chat, int source) {
        // The picture button opens a chooser whose item 0 is the camera and item 1 the gallery.
        // The intent it started for a result is what the test answers.
        click(chat, R.id.chatSendPictureButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** My n-th picture as the server keeps it, once it is there. */
    private Bitmap uploaded(int n) throws Exception {
        // Waits until the server holds n picture messages (contentType 2) from the signed-in user,
        // then downloads the n-th by createdAt order.
        waitUntil(() -> myMessages(2).length() == n);
        try (InputStream in = new URL(myMessages(2).getJSONObject(n - 1).getJSONObject("image").getString("url")).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreSentUprightAndFetchedLazily() throws Exception {
        String conversationId = benStarts()[0];
        ChatActivity chat = open(chatWithBen(conversationId)).get();
        assertTrue(send(chat, "Hi Ben"));

        Uri picture = Uri.parse("content://gallery/images/1");
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(landscape()));
        Intent gallery = pick(chat, 1);
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(40, uploaded(1).getWidth());

        // Without external storage the camera writes into the app's files through its provider.
        Intent camera = pick(chat, 0);
        // The test expects the camera to be given InternalStorageContentProvider's uri, and writes
        // the photo itself where that provider's file lives.
        assertEquals(InternalStorageContentProvider.CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File photo = new File(chat.getFilesDir(), "temp_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(landscape());
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(20, uploaded(2).getWidth());
        assertEquals(40, uploaded(2).getHeight());

        ListView list = chat.getListView();
        waitUntil(() -> list.getCount() == 4);
        // Row 3 is the second, turned picture: the rows are his first message, the reply and the
        // two pictures. Its height 40 shows the turned version, and the full-screen view must show
        // the same.
        View mine = row(list, 3, R.id.imageChatMessage);
        assertEquals(40, shown(mine).getHeight());
        mine.performClick();
        FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, nextStarted()).setup().get();
        assertEquals(40, shown(full.findViewById(R.id.fullscreenImage)).getHeight());

        // Ben's picture: the push brings only its id; the chat downloads it for the row.
        JSONObject file = asBen("POST", "/files/ben.jpg", landscape());
        JSONObject message = asBen("POST", "/classes/Message", new JSONObject().put("conversationId", conversationId).put("contentType", 2)
                .put("image", new JSONObject().put("__type", "File").put("name", file.getString("name")).put("url", file.getString("url"))));
        push(conversationId, message.getString("objectId"), "", 2, System.currentTimeMillis());
        waitUntil(() -> list.getCount() == 5 && row(list, 4, R.id.imageChatMessage).getVisibility() == View.VISIBLE);
        assertEquals(40, shown(row(list, 4, R.id.imageChatMessage)).getWidth());
    }

    @Test
    public void blockAndFavourite() throws Exception {
        ActivityController<ChatActivity> controller = open(chatWithBen(null));
        ChatActivity chat = controller.get();
        type(chat, "Hi Ben");
        // The first block asks first; sending is off while blocked.
        click(chat, R.id.ivChatToolbarBlock);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForProgress();
        assertEquals(ben, myList("blockedUsers").get(0));
        assertEquals(R.drawable.ic_nav_block_active, icon(chat, R.id.ivChatToolbarBlock));
        assertEquals(R.drawable.ic_send_message_inactive, icon(chat, R.id.chatSendButton));
        click(chat, R.id.chatSendButton);
        assertEquals(chat.getString(R.string.dialog_blocked_title, "Ben Miller"),
                dialogTitle());

        click(chat, R.id.ivChatToolbarBlock);
        waitForProgress();
        assertEquals(0, myList("blockedUsers").length());
        assertEquals(R.drawable.ic_nav_block_inactive, icon(chat, R.id.ivChatToolbarBlock));
        assertEquals(R.drawable.ic_send_message, icon(chat, R.id.chatSendButton));
        // Later blocks don't ask.
        click(chat, R.id.ivChatToolbarBlock);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        waitForProgress();
        // The typed draft was never sent while blocked, so the server holds no text message.
        assertEquals(0, myMessages(1).length());

        // Favourites are for pro users; back from the upgrade screen as one.
        click(chat, R.id.ivFavorite);
        assertEquals(UpgradeToProActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Pause and resume let the chat read the changed pro flag before the favourite button is
        // tried again.
        NewFacesApp.setProVersion(chat, true);
        controller.pause().resume();
        click(chat, R.id.ivFavorite);
        waitForProgress();
        assertEquals(ben, myList("favoritedUsers").get(0));
        assertEquals(R.drawable.ic_nav_favorite_active, icon(chat, R.id.ivFavorite));
        click(chat, R.id.ivFavorite);
        waitForProgress();
        assertEquals(0, myList("favoritedUsers").length());
        assertEquals(R.drawable.ic_nav_favorite_inactive, icon(chat, R.id.ivFavorite));
    }

    @Test
    public void avatarOpensThePartnersProfile() throws Exception {
        ChatActivity chat = open(chatWithBen(null)).get();
        click(chat, R.id.ivChatFriendPicture);
        ImageTransitionActivity profile = Robolectric.buildActivity(ImageTransitionActivity.class, nextStarted()).setup().get();
        // The profile shows the full name and age, gender 0 as the male string, and the status the
        // partner signed up with.
        assertEquals("Ben Miller, " + DateUtils.getAge(new Date(BORN_1992)), text(profile, R.id.tvNameAndAge));
        assertEquals(profile.getString(R.string.male), text(profile, R.id.tvGender));
        assertEquals("Coffee first", text(profile, R.id.tvStatus));
    }

    @Test
    public void listShowsDayHeadersAndTheDeliveredTick() throws Exception {
        String conversationId = benStarts()[0];
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        // Four older messages at 400, 30, 3 and 1 days ago. Their ids "m" + i + conversationId
        // differ per message and per test.
        long[] sentAt = {now - 400 * day, now - 30 * day, now - 3 * day, now - day};
        for (int i = 0; i < sentAt.length; i++) {
            // The rows are sorted by time: the four older messages, then his first message from
            // just now, then the reply. That gives 6 rows.
            push(conversationId, "m" + i + conversationId, "Text " + i, 1, sentAt[i]);
        }
        ChatActivity chat = open(chatWithBen(conversationId)).get();
        assertTrue(send(chat, "Hi Ben"));
        ListView list = chat.getListView();
        // Ben's first message came just now, then my reply.
        String[] expected = {DateUtils.formatDayMonthYear(new Date(sentAt[0]), Locale.US),
                DateUtils.formatDayMonth(new Date(sentAt[1]), Locale.US), DateUtils.formatWeekday(new Date(sentAt[2]), Locale.US),
                chat.getString(R.string.yesterday), chat.getString(R.string.today), null};
        // A header shows where the day changes. Past a year it reads day, month and year, within
        // the year day and month, within the week the weekday, then yesterday and today. The reply
        // shares today with the row before it, so it shows none (null).
        for (int i = 0; i < expected.length; i++) {
            TextView date = (TextView) row(list, i, R.id.txtChatMessageDate);
            assertEquals(expected[i], date.getVisibility() == View.VISIBLE ? date.getText().toString() : null);
        }

        // My message shows the tick once its receipt arrives.
        assertEquals(View.INVISIBLE, row(list, 5, R.id.imageMessageReceived).getVisibility());
        // The one-element array lets the lambda hand out the messageId it reads. The wait ends
        // once the user's own row holds a non-empty server id.
        String[] mine = new String[1];
        waitUntil(() -> {
            try (Cursor row = chat.getContentResolver().query(MyMessageContentProvider.contentUri, new String[]{"messageId"},
                    "senderId=?", new String[]{me.getObjectId()}, null)) {
                return row.moveToFirst() && !(mine[0] = row.getString(0)).isEmpty();
            }
        });
        // A "delivered" push naming that id must turn on the tick of row 5.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage("io.newfaces")
                .putExtra("com.parse.Data", new JSONObject().put("pushType", "delivered").put("messageId", mine[0]).toString()));
        waitUntil(() -> row(list, 5, R.id.imageMessageReceived).getVisibility() == View.VISIBLE);
    }

    @Test
    public void systemMessageShowsInTheList() throws Exception {
        String conversationId = benStarts()[0];
        // A contentType 3 push is shown in the row's system text view, at index 1 after his first
        // message.
        push(conversationId, "s" + conversationId, "Ben is near again", 3, System.currentTimeMillis());
        ChatActivity chat = open(chatWithBen(conversationId)).get();
        ListView list = chat.getListView();
        waitUntil(() -> list.getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ben is near again", ((TextView) row(list, 1, R.id.txtChatMessageSystem)).getText().toString());
    }

    @Test
    public void wallpaperChosenInSettingsIsShownBehindTheChat() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.layoutSettings);
        waitUntil(() -> main.findViewById(R.id.layoutChatBackground) != null);
        click(main, R.id.layoutChatBackground);
        ChooseChatBackgroundActivity choose = Robolectric.buildActivity(ChooseChatBackgroundActivity.class, nextStarted()).setup().get();
        AbsListView grid = choose.findViewById(R.id.gridView);
        // The grid offers 30 wallpapers. Position 5, the sixth, is dimmed to alpha 0.3 and leads
        // to the upgrade screen instead of a preview.
        assertEquals(30, grid.getAdapter().getCount());
        // Wallpapers after the fifth are for pro users.
        View locked = grid.getAdapter().getView(5, null, grid).findViewById(R.id.imagePreview);
        assertEquals(0.3f, locked.getAlpha(), 0.01f);
        locked.performClick();
        assertEquals(UpgradeToProActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Position 2, the third wallpaper, is saved from its preview and appears as wallpaper_03
        // behind any chat opened afterwards.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.imagePreview).performClick();
        ChatPreviewActivity preview = Robolectric.buildActivity(ChatPreviewActivity.class, nextStarted()).setup().get();
        click(preview, R.id.buttonSave);
        assertTrue(preview.isFinishing());
        ChatActivity chat = open(chatWithBen(null)).get();
        assertEquals(R.drawable.wallpaper_03, icon(chat, R.id.ivBackground));
    }

    // The rules a message rests on.

    @Test
    public void textRules() throws Exception {
        // A conversation can't start with a picture. Digits and number words are counted together,
        // and more than eight is refused: "123456789" has 9, and "call eins zwei 3456789" has 2
        // words plus 7 digits, also 9. "one two three four five six 78" has 6 plus 2, 8, and
        // passes.
        ChatActivity chat = open(chatWithBen(null)).get();
        click(chat, R.id.chatSendPictureButton);
        assertEquals(chat.getString(R.string.first_message_no_picture), lastToast());
        for (String text : new String[]{"123456789", "one two three four five six seven eight nine",
                "call eins zwei 3456789", "You IDIOT!", "no spam please"}) {
            assertFalse(text, send(chat, text));
            assertEquals(chat.getString(R.string.invalid_chat_text_message), lastToast());
        }
        // Up to eight digits and number words together; banned words only as whole words.
        assertTrue(send(chat, "12345678"));
        assertTrue(send(chat, "one two three four five six 78"));
        assertTrue(send(chat, "what stupidity"));
        assertEquals(3, myMessages(1).length());
        assertEquals(0, StringUtils.countKeywords(null));
    }

    /** The chat's periodic refresh reloads Ben; waits until the header shows the distance text. */
    private static void refresh(ChatActivity chat, String distance) throws Exception {
        // Runs one pass of the chat's periodic refresh directly instead of waiting for the timer,
        // then waits for the header to reflect the reloaded partner.
        new ChatRefreshTask(chat).run();
        waitUntil(() -> text(chat, R.id.tvChatFriendDistance).equals(distance));
    }

    @Test
    public void bothMustBeVisibleAndUnblocked() throws Exception {
        ChatActivity chat = open(chatWithBen(null)).get();
        rest("PUT", "/users/" + ben, "{\"currentStatus\":0}");
        refresh(chat, chat.getString(R.string.invisible));
        assertFalse(send(chat, "Hi Ben"));
        assertEquals(chat.getString(R.string.chat_partner_not_visible), lastToast());
        rest("PUT", "/users/" + ben, "{\"currentStatus\":1}");
        refresh(chat, "500 m");
        me.put("currentStatus", 0);
        assertFalse(send(chat, "Hi Ben"));
        assertEquals(chat.getString(R.string.chat_you_are_not_visible), lastToast());
        me.put("currentStatus", 1);

        // Ben blocks me: the chat tells me, and sending is refused.
        rest("PUT", "/users/" + ben, "{\"blockedUsers\":[\"" + me.getObjectId() + "\"]}");
        // Once the partner has blocked the user, the refresh clears the distance text and shows
        // the blocked-you dialog. After it is dismissed, tapping send brings it back and nothing
        // is stored.
        refresh(chat, "");
        String blocked = chat.getString(R.string.dialog_blocked_you_title, "Ben Miller");
        assertEquals(blocked, dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(chat, R.id.chatSendButton);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(blocked, dialogTitle());
        assertEquals(0, myMessages(1).length());
    }

    @Test
    public void distanceZones() throws Exception {
        ChatActivity chat = open(chatWithBen(null)).get();
        View border = chat.findViewById(R.id.viewChatBorder);
        // The initial 0.5 km gives border_1km. Each zone below moves the partner and refreshes,
        // then checks the distance text, the border, the noise overlay on the list and the
        // signal-lost banner.
        assertEquals(R.drawable.border_1km, shadowOf(border.getBackground()).getCreatedFromResId());
        // {km, text, border, noise alpha (0: none)}: the range is 3 km.
        Object[][] zones = {{1.5, "1.50 km", R.drawable.border_2km, 0}, {2.2, "2.20 km", R.drawable.border_2_5_km, 0},
                {2.6, "2.60 km", R.drawable.border_further, 50}, {2.75, "2.75 km", R.drawable.border_further, 90},
                {2.85, "2.85 km", R.drawable.border_further, 150}, {2.95, "2.95 km", R.drawable.border_further, 220},
                {3.5, chat.getString(R.string.further_than_x_km, 3), R.drawable.border_not_visible, 220}};
        for (Object[] zone : zones) {
            rest("PUT", "/users/" + ben, new JSONObject().put("location", at((Double) zone[0])).toString());
            refresh(chat, (String) zone[1]);
            assertEquals(zone[1].toString(), (int) zone[2], shadowOf(border.getBackground()).getCreatedFromResId());
            int alpha = (Integer) zone[3];
            assertEquals(alpha == 0 ? R.drawable.transparent : R.drawable.img_white_noise,
                    shadowOf(chat.getListView().getBackground()).getCreatedFromResId());
            // With no noise, the list background is the transparent drawable at full alpha 255.
            // Between 2.6 and 2.95 km the noise alpha rises 50, 90, 150, 220, and past 3 km it
            // stays at 220.
            assertEquals(alpha == 0 ? 255 : alpha, chat.getListView().getBackground().getAlpha());
            assertEquals(zone[0].equals(3.5) ? View.VISIBLE : View.GONE, chat.findViewById(R.id.layoutSignalLost).getVisibility());
        }
        // Out of range nothing can be sent.
        type(chat, "Hi Ben");
        // At 3.5 km, out of range, the send icon turns inactive even with text typed, and sending
        // is refused with the signal-lost toast.
        assertEquals(R.drawable.ic_send_message_inactive, icon(chat, R.id.chatSendButton));
        assertFalse(send(chat, "Hi Ben"));
        assertEquals(chat.getString(R.string.signal_lost, "Ben Miller"), lastToast());
    }
}
