/*
 * Waits for in-app billing setup and starts an inventory query only on success. The query's
 * listener reaches the activity through this object, and a failed setup is logged with nothing
 * more done.
 */
package io.newfaces.activity;

import io.newfaces.billing.util.BillingResult;
import io.newfaces.billing.util.BillingSetupCallback;
import io.newfaces.util.AppLog;

class MainBillingSetupListener implements BillingSetupCallback {
  final MainActivity activity;

  MainBillingSetupListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSetupFinished(BillingResult result) {
    if (!result.isSuccess()) {
      AppLog.log(MainActivity.TAG, "Problem setting up In-app Billing: " + result);
    } else {
      AppLog.log(MainActivity.TAG, " In-app Billing success: " + result);
      activity.billingHelper.queryInventoryAsync(new MainBillingInventoryListener(this));
    }
  }
}
