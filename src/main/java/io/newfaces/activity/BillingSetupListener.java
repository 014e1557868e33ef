/*
 * Receives the billing setup result. A failure is only logged, while success is logged and starts
 * the product detail query that later replaces the footer's default price.
 */
package io.newfaces.activity;

import io.newfaces.billing.util.BillingResult;
import io.newfaces.billing.util.BillingSetupCallback;
import io.newfaces.util.AppLog;

class BillingSetupListener implements BillingSetupCallback {

	BillingSetupListener(UpgradeToProActivity activity) {
		this.activity = activity;
	}
	
	final UpgradeToProActivity activity;

	@Override
	public void onSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			AppLog.log(UpgradeToProActivity.TAG, "Problem setting up In-app Billing: " + result);
		} else {
			AppLog.log(UpgradeToProActivity.TAG, "In-app Billing success" + result);
			UpgradeToProFragment.queryProductDetails(activity);
		}
	}
}
