/*
 * Checks how MainActivity settles pro status at launch. Each case saves a user on the Parse
 * server, may register a PlayBillingStandIn for the billing bind intent, may preset the local pro
 * flag, then starts the activity. It then compares NewFacesApp.isProVersion with the isPro field
 * stored on the server. A valid won free pro makes the flag true with no service bound and no
 * isPro written. Otherwise, once a billing service is bound, its answer is what ends up in isPro.
 */
package io.newfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import io.newfaces.activity.MainActivity;
import io.newfaces.main.NewFacesApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pro status MainActivity finds at start: a won free pro, else what billing reports. */
public class ProStatusTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Makes a bindService call with this billing bind intent, limited to the com.android.vending
     * package, connect to the given object. It returns the same object so a caller can chain
     * addPurchase onto it.
     */
    static PlayBillingStandIn bind(PlayBillingStandIn standIn) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), standIn);
        return standIn;
    }

    /**
     * alreadySetProfile is saved as true, and freeProValidUntil is offset from now by
     * freeProValidForMs. For example, 24 * 3600 * 1000 puts it one day ahead and -60 * 1000 puts
     * it a minute in the past.
     */
    private ParseUser user(boolean wonFreePro, long freeProValidForMs) throws Exception {
        ParseUser user = signUp("Pia");
        user.put("alreadySetProfile", true);
        user.put("wonFreePro", wonFreePro);
        user.put("freeProValidUntil", new Date(System.currentTimeMillis() + freeProValidForMs));
        user.save();
        return user;
    }

    /** Starts the app, waits until the user's isPro is saved, then closes it. */
    private Object startUntilSaved(ParseUser user) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The server copy of the user is polled rather than the local ParseUser, so only a value
        // the app actually saved counts.
        waitUntil(() -> ParseUser.getQuery().get(user.getObjectId()).has("isPro")
                && main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        main.pause().stop().destroy();
        // The stored object is returned as is, so callers compare it with Boolean false through
        // assertEquals.
        return ParseUser.getQuery().get(user.getObjectId()).get("isPro");
    }

    @Test
    public void proStatusAtStart() throws Exception {
        // no billing service at all: the app goes on, not pro
        ParseUser user = user(false, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        // With nothing registered for the intent, one connection is still recorded, which shows
        // the activity tried to bind and still reached its first fragment.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertFalse(NewFacesApp.isProVersion(app));
        assertFalse(ParseUser.getQuery().get(user.getObjectId()).has("isPro"));
        main.pause().stop().destroy();

        // billing answers unpaid; a purchase it returns can't be verified: pro is taken back
        bind(new PlayBillingStandIn()).addPurchase("{\"productId\":\"nf_pro_subscription_monthly_regular\",\"developerPayload\":\""
                + user.getObjectId() + "\",\"purchaseState\":0}", "c2lnbmVk");
        // The flag is set true first, so the start must be the thing that turns it off.
        NewFacesApp.setProVersion(app, true);
        assertEquals(false, startUntilSaved(user));
        assertFalse(NewFacesApp.isProVersion(app));

        // a valid won free pro: pro without asking billing
        ParseUser winner = user(true, 24 * 3600 * 1000L);
        // No wait is needed: with a valid free pro the flag is already true right after setup.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(NewFacesApp.isProVersion(app));
        // Zero bound connections here means billing was not asked on this start.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertFalse(ParseUser.getQuery().get(winner.getObjectId()).has("isPro"));
    }

    @Test
    public void freeProCountsOnlyWhileValid() throws Exception {
        // The bound object has no purchases, so only the free pro fields could keep the flag true.
        bind(new PlayBillingStandIn());
        NewFacesApp.setProVersion(app, true);
        // A win whose validity ended a minute ago no longer counts.
        assertEquals(false, startUntilSaved(user(true, -60 * 1000L)));
        assertFalse(NewFacesApp.isProVersion(app));

        NewFacesApp.setProVersion(app, true);
        // A future validity date without wonFreePro does not count either.
        assertEquals(false, startUntilSaved(user(false, 24 * 3600 * 1000L)));
        assertFalse(NewFacesApp.isProVersion(app));
    }
}
