package io.newfaces;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import io.newfaces.activity.MainActivity;
import io.newfaces.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainStartTest extends AppTest {

    @Test
    public void startSyncsServerTimeAndConfig() throws Exception {
        rest("PUT", "/config", "{\"params\":{\"currentVersionCodePlayStore\":5,\"currentVersionNamePlayStore\":\"2.0\"}}");
        rest("POST", "/classes/Answer", "{\"type\":3,\"order\":0,\"en\":\"Drink water.\"}");
        try {
            ParseUser user = signUp("Mia");
            user.put("alreadySetProfile", true);
            user.save();
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0);
            AtomicInteger offsetWrites = new AtomicInteger();
            SharedPreferences.OnSharedPreferenceChangeListener counter = (p, key) -> {
                if (key.equals("keyPrefTimeDifferenceBetweenClientAndServerMs")) {
                    offsetWrites.incrementAndGet();
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(counter);

            Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> offsetWrites.get() == 2 && ShadowAlertDialog.getLatestAlertDialog() != null);

            long offset = PreferenceHelper.getLong("keyPrefTimeDifferenceBetweenClientAndServerMs", 99999L, RuntimeEnvironment.getApplication());
            assertTrue(Math.abs(offset) < 5000);
            assertEquals(5, PreferenceHelper.getInt("keyPrefCurrentVersionCodePlayStore", 0, RuntimeEnvironment.getApplication()));
            assertTrue(PreferenceHelper.getString("keyPrefAnswersOperator", "", RuntimeEnvironment.getApplication()).contains("Drink water."));
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(update).getMessage().toString().contains("2.0"));
        } finally {
            rest("PUT", "/config", "{\"params\":{\"currentVersionCodePlayStore\":0}}");
        }
    }
}
