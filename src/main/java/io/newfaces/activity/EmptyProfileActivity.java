package io.newfaces.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.newfaces.R;
import io.newfaces.radar.ProfileFragment;

/**
 * The first profile: a user whose profile is not set yet fills it in here before the radar.
 */
public class EmptyProfileActivity extends ActionBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout only has to supply R.id.container for the fragment below.
        setContentView(R.layout.activity_not_won_free_pro);

        // After a recreation the fragment manager restores the fragment itself, so adding again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ProfileFragment.newInstance(true)).commit();
        }
    }
}
