package io.newfaces.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.newfaces.R;

/**
 * Shows the won free pro slot; the slot's number and the slots left come in the intent.
 */
public class WonFreeProActivity extends ActionBarActivity {

    /**
     * Static, so they keep the values from the last intent shown.
     */
    static int freeProSlotNumber;
    static int freeProSlotsLeft;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_won_free_pro);

        // A missing extra gives 0.
        freeProSlotNumber = getIntent().getIntExtra("freeProSlotNumber", 0);
        freeProSlotsLeft = getIntent().getIntExtra("freeProSlotsLeft", 0);

        // After a recreation the fragment manager restores the fragment itself, so it is added
        // only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WonFreeProFragment()).commit();
        }
    }
}
