/*
 * Robolectric tests for the screens shown after a free-pro draw. The won screen fills its title
 * and description from the slot extras. Its share button opens a list dialog whose third entry
 * starts a chooser carrying an image stream. Its log-in button, like the one on the not-won
 * screen, starts DispatchActivity.
 */
package io.newfaces;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.newfaces.activity.DispatchActivity;
import io.newfaces.activity.NotWonFreeProActivity;
import io.newfaces.activity.WonFreeProActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WonFreeProTest extends AppTest {

    @Test
    public void wonScreenSharesTheImageOrGoesOnToSignIn() throws Exception {
        // Slot 3 and 7 slots left are what the two format strings are checked against below.
        Intent won = new Intent().putExtra("freeProSlotNumber", 3).putExtra("freeProSlotsLeft", 7);
        WonFreeProActivity activity = Robolectric.buildActivity(WonFreeProActivity.class,
                won.setClassName("io.newfaces", WonFreeProActivity.class.getName())).setup().get();
        assertEquals(activity.getString(R.string.won_free_pro_title, 3), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(activity.getString(R.string.won_free_pro_desc, 7), ((TextView) activity.findViewById(R.id.tvDescription)).getText().toString());

        activity.findViewById(R.id.buttonShare).performClick();
        ListView options = listIn(ShadowDialog.getLatestDialog());
        // Position 2, the third entry, is the one expected to start the chooser.
        shadowOf(options).performItemClick(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped share intent must carry a stream extra, the image being shared.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.buttonLogin).performClick();
        assertEquals(DispatchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The won screen finishes after handing over to DispatchActivity, so Back does not return
        // to it.
        assertTrue(activity.isFinishing());

        // Built without extras, since the not-won screen is only checked for its log-in button.
        NotWonFreeProActivity notWon = Robolectric.buildActivity(NotWonFreeProActivity.class).setup().get();
        notWon.findViewById(R.id.buttonLogin).performClick();
        assertEquals(DispatchActivity.class.getName(), shadowOf(notWon).getNextStartedActivity().getComponent().getClassName());
    }
}
