/*
 * Creates a BillingHelper in each onCreate and keeps it in a static field reachable from the
 * package, starting its setup before the fragment is added. Purchase results arrive through
 * onActivityResult, and onDestroy disposes the helper.
 */
package io.newfaces.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.newfaces.R;
import io.newfaces.billing.util.BillingHelper;

/** The "upgrade to pro" screen: sets up billing and shows UpgradeToProFragment, which has its own toolbar. */
public class UpgradeToProActivity extends ActionBarActivity {

    static final String TAG = UpgradeToProActivity.class.getSimpleName();
    static BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_pro);

        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        billingHelper.startSetup(new BillingSetupListener(this));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new UpgradeToProFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result first; results it does not claim, or any result once it is
        // null, get the default handling.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        // Cleared so the static field holds no disposed helper once this activity is gone.
        billingHelper = null;
        super.onDestroy();
    }
}
