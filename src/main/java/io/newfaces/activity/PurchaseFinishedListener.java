/*
 * Handles the result of the subscription purchase flow, and a failure is only logged. A purchase
 * counts only if it is the monthly subscription and its developer payload equals the user id given
 * when the flow was launched. In that case the user is told, pro status is saved, the button label
 * changes and an analytics event is sent. The right product with a different payload shows the
 * no-connection message, and purchases of any other product are ignored.
 */
package io.newfaces.activity;

import android.widget.Toast;

import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.billing.util.BillingPurchase;
import io.newfaces.billing.util.BillingPurchaseListener;
import io.newfaces.billing.util.BillingResult;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.AppLog;

class PurchaseFinishedListener implements BillingPurchaseListener {

	PurchaseFinishedListener(UpgradeToProFragment fragment, String userId) {
		this.fragment = fragment;
		this.payload = userId;
	}
	
	final UpgradeToProFragment fragment;
	final String payload;

	@Override
	public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
		if (result.isFailure()) {
			AppLog.log(UpgradeToProActivity.TAG, "Error purchasing because of failure: " + result);
		} else if (purchase.getProductId().equals("nf_pro_subscription_monthly_regular")) {
			AppLog.log(UpgradeToProActivity.TAG, "Purchase equals PRODUCT_ID");
			// The payload ties the purchase to the user id that was passed to launchPurchaseFlow
			// together with this listener.
			if (purchase.getDeveloperPayload().equals(payload)) {
				AppLog.log(UpgradeToProActivity.TAG, "Payload of purchase is correct");
				purchase.getOrderId();
				purchase.getPurchaseTime();
				purchase.getPurchaseToken();
				purchase.getPurchaseState();
				AppLog.log(UpgradeToProActivity.TAG, "Upgrade purchased");
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.pro_upgrade_purchased), Toast.LENGTH_LONG).show();
				fragment.setProStatus(true);
				fragment.upgradeButton.setText("PRO VERSION ACTIVE");
				NewFacesApp.getInstance().sendEvent("upselling", "subscribe_to_pro_successful", ParseUser.getCurrentUser().getObjectId(), Long.valueOf(0L));
			} else {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.dialog_message_no_connection), Toast.LENGTH_LONG).show();
				AppLog.log("UpgradeToPro", "Upgrade NOT purchased");
			}
		}
	}
}
