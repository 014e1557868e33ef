/*
 * Reads the billing inventory and sets the main activity's pro status from it. Owning any one of
 * three subscription products counts as pro.
 */
package io.newfaces.activity;

import io.newfaces.billing.util.BillingInventory;
import io.newfaces.billing.util.BillingInventoryCallback;
import io.newfaces.billing.util.BillingResult;
import io.newfaces.util.AppLog;

class MainBillingInventoryListener implements BillingInventoryCallback {
  final MainBillingSetupListener parent;

  MainBillingInventoryListener(MainBillingSetupListener parent) {
    this.parent = parent;
  }

  @Override
  public void onInventoryQueried(BillingResult result, BillingInventory inventory) {
    // A failed query leaves the pro status untouched and is only logged.
    if (result.isFailure()) {
      AppLog.log(MainActivity.TAG, "Problem getting Inventory: " + result);
    } else {
      boolean hasSubscription = false;
      if (inventory.hasPurchase("newfaces_pro_subscription_monthly_regular") ||
          inventory.hasPurchase("nf_pro_subscription_monthly_regular") ||
          inventory.hasPurchase("newfaces_pro_subscription_yearly_regular")) {
        hasSubscription = true;
      }
      // A successful query that finds none of the products sets pro status to false, so an earlier
      // true status is cleared.
      parent.activity.setProStatus(hasSubscription);
      AppLog.log(MainActivity.TAG, "Inventory: User has subscription? " + hasSubscription);
    }
  }
}
