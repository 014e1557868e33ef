/*
 * Checks a pro user's favourites list: adding a favourite from the chat screen, the row order by
 * most recent local message, and that favourites without messages keep the order the server
 * returns. Each test seeds users with place and writes messages straight into the message content
 * provider. Where needed it saves favoritedUsers and blockedUsers on the current user. It then
 * opens the favourites tab and compares the rows as flat strings built by rows.
 */
package io.newfaces;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.newfaces.activity.ChatActivity;
import io.newfaces.activity.MainActivity;
import io.newfaces.database.MyMessageContentProvider;
import io.newfaces.main.NewFacesApp;
import io.newfaces.radar.FavoritesFragment;
import io.newfaces.radar.RadarFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends RadarBase {

    /** A chat message kept on this device, sent minutesAgo. */
    static void message(String from, String to, String text, int minutesAgo) {
        ContentValues message = new ContentValues();
        message.put("message", text);
        message.put("senderId", from);
        message.put("recipientId", to);
        // nanoTime keeps the ids distinct, so each message gets its own conversation.
        message.put("conversationId", "c" + System.nanoTime());
        message.put("messageId", "m" + System.nanoTime());
        message.put("status", 1);
        message.put("contentType", 1);
        // Multiplying by a long avoids int overflow, so 10 minutes gives a timestamp 600000 ms in
        // the past.
        message.put("time", System.currentTimeMillis() - minutesAgo * 60000L);
        NewFacesApp.getInstance().getContentResolver().insert(MyMessageContentProvider.contentUri, message);
    }

    /** The favourites as shown: "name distance last-message border badges" each. */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = activity.findViewById(android.R.id.list);
        // The loop re-checks the shown fragment on each pass, so it stops early and returns fewer
        // rows if the favourites fragment is no longer shown.
        for (int i = 0; shown(activity) instanceof FavoritesFragment && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = "";
            for (int id : new int[]{R.id.tvUsername, R.id.tvDistance, R.id.tvLastMessage}) {
                // Each field is followed by a space, so an empty distance leaves two spaces, as in
                // "Blocker  5".
                text += ((TextView) row.findViewById(id)).getText() + " ";
            }
            // The border is reported by the resource entry name of the drawable it was created
            // from, for example border_1km.
            text += activity.getResources().getResourceEntryName(shadowOf(row.findViewById(R.id.viewBorder).getBackground()).getCreatedFromResId());
            for (int id : new int[]{R.id.ivBlockedYou, R.id.ivBlockedOtherUser}) {
                // A badge is added, with a leading space, only when it is visible.
                text += row.findViewById(id).getVisibility() == View.VISIBLE ? " " + name(row.findViewById(id)) : "";
            }
            rows.add(text);
        }
        return rows;
    }

    @Test
    public void aUserFavouritedInTheChatShowsUpInTheFavourites() throws Exception {
        NewFacesApp.setProVersion(NewFacesApp.getInstance(), true);
        me(true);
        String ann = place("Ann", 0.005, "");
        MainActivity activity = start(RadarFragment.class);
        waitFor(() -> bubbles(activity).contains("556 m"));
        activity.findViewById(R.id.ivPictureElement1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ann, intent.getStringExtra("partnerId"));

        // The main screen is paused and stopped while the chat screen runs, then restarted below
        // so the favourites reload.
        main.pause().stop();
        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = chatScreen.get();
        waitFor(() -> ((TextView) chat.findViewById(R.id.tvChatFriendName)).getText().toString().startsWith("Ann"));
        chat.findViewById(R.id.ivFavorite).performClick();
        // Polls the server's copy of the current user until it lists Ann, so the favourite is
        // saved before the list is read.
        waitFor(() -> rest("GET", "/users/" + ParseUser.getCurrentUser().getObjectId(), null).toString().contains(ann));
        chatScreen.pause().stop().destroy();
        main.restart().start().resume();
        activity.findViewById(R.id.favorite_action).performClick();
        waitFor(() -> rows(activity).size() == 1);
        assertTrue(rows(activity).get(0).startsWith("Ann 556 m"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void proUserSeesFavouritesByLastMessageWithDistanceBordersAndTapOpensTheChat() throws Exception {
        NewFacesApp.setProVersion(NewFacesApp.getInstance(), true);
        ParseUser mia = me(true);
        String me = mia.getObjectId();
        List<String> favorites = Arrays.asList(place("A", 0.008, ""), place("B", 0.017, ""), place("C", 0.022, ""),
                place("D", 0.025, ""), place("Gone", 0.005, ",\"currentStatus\":0"),
                place("Blocker", 0.005, ",\"blockedUsers\":[\"" + me + "\"]"), place("Blocked", 0.005, ""));
        for (int i = 0; i < favorites.size(); i++) {
            // Only A's message goes from me to the favourite, which gives the "Me: 0" text. Index
            // i is sent 10 - i minutes ago, so Blocked (i = 6, 4 minutes ago) is newest and A (10
            // minutes ago) is oldest.
            message(i == 0 ? me : favorites.get(i), i == 0 ? favorites.get(i) : me, "" + i, 10 - i);
        }
        mia.put("favoritedUsers", favorites);
        // Blocked is in my block list and shows ivBlockedOtherUser, while Blocker lists me and
        // shows ivBlockedYou.
        mia.put("blockedUsers", Arrays.asList(favorites.get(6)));
        mia.save();

        MainActivity activity = start(RadarFragment.class);
        activity.findViewById(R.id.favorite_action).performClick();
        waitFor(() -> rows(activity).size() == 7);
        // The expected rows run newest message first. Gone and Blocker show no distance and
        // border_not_visible, and distance picks the border: 890 m gives border_1km and 2.78 km
        // gives border_further.
        assertEquals(Arrays.asList("Blocked 556 m 6 border_1km ivBlockedOtherUser", "Blocker  5 border_not_visible ivBlockedYou",
                "Gone  4 border_not_visible", "D 2.78 km 3 border_further", "C 2.45 km 2 border_2_5_km", "B 1.89 km 1 border_2km",
                "A 890 m Me: 0 border_1km"), rows(activity));

        ((ViewGroup) activity.findViewById(android.R.id.list)).getChildAt(6).performClick();
        // peek leaves the intent queued, so the following check still sees it.
        Intent chat = shadowOf(activity).peekNextStartedActivity();
        assertEquals(ChatActivity.class, started(activity));
        // The last row is A, whose message is the oldest.
        assertEquals(favorites.get(0), chat.getStringExtra("partnerId"));
    }

    @Test
    public void favouritesWithoutMessagesKeepTheServersOrder() throws Exception {
        NewFacesApp.setProVersion(NewFacesApp.getInstance(), true);
        ParseUser mia = me(true);
        List<String> favorites = Arrays.asList(place("E", 0.005, ""), place("F", 0.005, ""), place("G", 0.005, ""));
        mia.put("favoritedUsers", favorites);
        mia.save();
        // Fetches the same users straight from the REST API with a URL-encoded $in query, to learn
        // the order the server returns them in.
        String where = URLEncoder.encode("{\"objectId\":{\"$in\":" + new JSONArray(favorites) + "}}", "UTF-8");
        JSONArray served = rest("GET", "/users?where=" + where, null).getJSONArray("results");

        MainActivity activity = start(RadarFragment.class);
        activity.findViewById(R.id.favorite_action).performClick();
        waitFor(() -> rows(activity).size() == 3);
        // With no messages to sort by, the rows must follow the server's result order.
        for (int i = 0; i < 3; i++) {
            assertTrue(rows(activity).get(i).startsWith(served.getJSONObject(i).getString("name") + " "));
        }
    }
}
