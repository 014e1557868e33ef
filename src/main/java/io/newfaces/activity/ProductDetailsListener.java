/*
 * Handles the product detail query. On success it reads the monthly subscription's price and, if
 * it is non-empty, posts it to the UI thread to update the footer. A failure is only logged.
 */
package io.newfaces.activity;

import android.app.Activity;

import io.newfaces.billing.util.BillingInventory;
import io.newfaces.billing.util.BillingInventoryCallback;
import io.newfaces.billing.util.BillingResult;
import io.newfaces.util.AppLog;

final class ProductDetailsListener implements BillingInventoryCallback {

	ProductDetailsListener(Activity activity) {
		this.activity = activity;
	}
	
	final Activity activity;

	@Override
	public void onInventoryQueried(BillingResult result, BillingInventory inventory) {
		if (result.isFailure()) {
			AppLog.log(UpgradeToProActivity.TAG, "Error");
		} else {
			// Any exception while reading the details is printed, and the footer keeps the price
			// it already shows.
			try {
				String price = inventory.getProductDetails("nf_pro_subscription_monthly_regular").getPrice();
				if (price != null && price.length() > 0) {
					activity.runOnUiThread(new ProductPriceUpdater(this, price));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
