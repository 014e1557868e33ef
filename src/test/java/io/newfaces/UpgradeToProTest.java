/*
 * Tests the upgrade screen against PlayBillingStandIn, which ProStatusTest.bind hands to the app
 * with the product details to report. The first test signs up a visible user next to a partner it
 * creates by REST. It opens the upgrade screen from the radar menu, the drawer, the settings
 * button and switch, a wallpaper and the chat's favourite button, using upgradeStartedBy to
 * consume and check each start. It then checks that the footer shows the store's price and that
 * pressing subscribe launches no purchase and leaves the user not pro. footerOnceStoreAnswered
 * opens the screen, waits for the store's query thread to end and reads the footer, which the
 * second test uses to expect the default price when the store gives none.
 */
package io.newfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import io.newfaces.activity.ChatActivity;
import io.newfaces.activity.ChooseChatBackgroundActivity;
import io.newfaces.activity.MainActivity;
import io.newfaces.activity.UpgradeToProActivity;
import io.newfaces.main.NewFacesApp;
import io.newfaces.radar.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade screen, opened from each of its entries, against the billing stand-in. */
public class UpgradeToProTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static Intent upgradeStartedBy(Activity from) {
        // Consumes the next started intent, so each call checks exactly one new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(UpgradeToProActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String footer(Activity upgrade) {
        return ((TextView) upgrade.findViewById(R.id.tvProInfoText)).getText().toString();
    }

    /**
     * Depth-first search that counts the parent itself and returns the first view of the type, or
     * null when none exists.
     */
    private static View child(View parent, Class<?> type) {
        if (type.isInstance(parent)) {
            return parent;
        }
        for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
            View found = child(((ViewGroup) parent).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void opensFromEveryEntryShowsPriceAndRefusedPurchaseLeavesNotPro() throws Exception {
        // Random coordinates keep runs apart; the user is placed 0.001 degrees of longitude east
        // of the partner so the two are close to each other.
        double lat = 20 + 40 * Math.random(), lon = -120 + 60 * Math.random();
        JSONObject partner = rest("POST", "/users", new JSONObject().put("username", "partner" + System.nanoTime())
                .put("password", "secret").put("name", "Pat").put("location", new JSONObject()
                        .put("__type", "GeoPoint").put("latitude", lat).put("longitude", lon)).toString());
        try {
            ParseUser user = signUp("Uma");
            user.put("alreadySetProfile", true);
            user.put("location", new ParseGeoPoint(lat, lon + 0.001));
            user.put("currentStatus", 1);
            user.put("visibleUntil", new Date(System.currentTimeMillis() + 3600000));
            user.save();
            ProStatusTest.bind(new PlayBillingStandIn()).addProductDetails(
                    "{\"productId\":\"nf_pro_subscription_monthly_regular\",\"type\":\"subs\",\"price\":\"1,49 €\"}");

            // the radar's favourites action, the drawer's favourites, the settings button and switch
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The radar fragment must be attached before its menu action can be clicked.
            waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
            shadowOf(main).clickMenuItem(R.id.favorite_action);
            upgradeStartedBy(main);
            ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
            // A ListView creates its children only when laid out, so it is measured and laid out
            // by hand; without that getChildAt(1) would return null.
            drawer.measure(600, 1920);
            drawer.layout(0, 0, 600, 1920);
            drawer.getChildAt(1).findViewById(R.id.layoutFavorites).performClick();
            upgradeStartedBy(main);
            drawer.getChildAt(1).findViewById(R.id.layoutSettings).performClick();
            waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment);
            Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            settings.getView().findViewById(R.id.settingsButtonUpgradeToPro).performClick();
            upgradeStartedBy(main);
            Switch favoriteNotifications = (Switch) settings.getView().findViewById(R.id.settingsSwitchFavoriteNotifications);
            // setChecked triggers the switch's listener as a tap would; without pro it opens the
            // upgrade screen and turns the switch back off.
            favoriteNotifications.setChecked(true);
            upgradeStartedBy(main);
            assertFalse(favoriteNotifications.isChecked());

            // a pro wallpaper
            Activity wallpapers = Robolectric.buildActivity(ChooseChatBackgroundActivity.class).setup().get();
            GridView grid = (GridView) child(wallpapers.getWindow().getDecorView(), GridView.class);
            // Laid out tall enough for the grid to create child 7, whose view tagged 8 is the
            // wallpaper clicked here.
            grid.measure(1080, 5000);
            grid.layout(0, 0, 1080, 5000);
            grid.getChildAt(7).findViewWithTag(8).performClick();
            upgradeStartedBy(wallpapers);

            // the chat's favourite button
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                    .putExtra("partnerId", partner.getString("objectId")).putExtra("cameFromRadar", true)).setup().get();
            // Lets the chat's posted start-up work run, then waits until the partner has loaded,
            // before the favourite button is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitUntil(() -> chat.partnerUser != null);
            chat.findViewById(R.id.ivFavorite).performClick();

            // Built from the intent the chat started, so the screen gets the same extras.
            Activity upgrade = Robolectric.buildActivity(UpgradeToProActivity.class, upgradeStartedBy(chat)).setup().get();
            waitUntil(() -> footer(upgrade).contains("1,49 €"));
            TextView subscribe = (TextView) upgrade.findViewById(R.id.buttonUpgradeToPro);
            String label = subscribe.getText().toString();
            subscribe.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // No intent-sender request means the screen never launched a purchase flow; the label
            // and both the local and server pro flags stay as they were.
            assertNull(shadowOf(upgrade).getLastIntentSenderRequest());
            assertEquals(label, subscribe.getText().toString());
            assertFalse(NewFacesApp.isProVersion(app));
            assertFalse(ParseUser.getQuery().get(user.getObjectId()).getBoolean("isPro"));
        } finally {
            // The partner is deleted from the server even when an assertion fails.
            rest("DELETE", "/users/" + partner.getString("objectId"), null);
        }
    }

    /** The footer once the store has answered the screen's query for the product's details. */
    private String footerOnceStoreAnswered(String details) throws Exception {
        AtomicReference<Thread> query = new AtomicReference<Thread>();
        PlayBillingStandIn standIn = new PlayBillingStandIn() {
            @Override
            public synchronized Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) {
                query.set(Thread.currentThread());
                return super.getSkuDetails(version, pkg, type, skus);
            }
        };
        if (details != null) {
            standIn.addProductDetails(details);
        }
        ProStatusTest.bind(standIn);
        ActivityController<UpgradeToProActivity> upgrade = Robolectric.buildActivity(UpgradeToProActivity.class).setup();
        waitUntil(() -> query.get() != null);
        query.get().join();
        shadowOf(Looper.getMainLooper()).idle();
        String footer = footer(upgrade.get());
        // Torn down so the next call's screen is the only one open.
        upgrade.pause().stop().destroy();
        return footer;
    }

    @Test
    public void defaultPriceUnlessStoreReportsOneAndNoBillingMeansNoConnection() throws Exception {
        signUp("Ute");
        ActivityController<UpgradeToProActivity> upgrade = Robolectric.buildActivity(UpgradeToProActivity.class).setup();
        upgrade.get().findViewById(R.id.buttonUpgradeToPro).performClick();
        assertEquals(app.getString(R.string.dialog_message_no_connection), ShadowToast.getTextOfLatestToast());
        upgrade.pause().stop().destroy();

        // 0,99 € is expected both when the store has no details and when the details carry no
        // price.
        String defaultText = app.getString(R.string.pro_footer, "0,99 €");
        assertEquals(defaultText, footerOnceStoreAnswered(null));
        assertEquals(defaultText, footerOnceStoreAnswered(
                "{\"productId\":\"nf_pro_subscription_monthly_regular\",\"type\":\"subs\"}"));
    }
}
