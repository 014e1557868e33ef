/*
 * Upgrade screen that shows a subscribe button and a price footer, and drives billing through the
 * static helper held by UpgradeToProActivity. The footer starts with a fixed price text.
 * queryProductDetails, started once billing setup succeeds, replaces it with the store price. A
 * button click starts the purchase flow with the user id as payload, and PurchaseFinishedListener
 * calls setProStatus after a matching purchase.
 */
package io.newfaces.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;

import io.newfaces.R;
import io.newfaces.layout.MyTextView;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class UpgradeToProFragment extends Fragment {

	Button upgradeButton;
	/**
	 * This field is static so ProductPriceUpdater can write to it without a fragment reference. It
	 * points to the view inflated by the latest onCreateView.
	 */
	static TextView footerText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_upgrade_to, container, false);

		upgradeButton = (Button) v.findViewById(R.id.buttonUpgradeToPro);
		footerText = (MyTextView) v.findViewById(R.id.tvProInfoText);
		footerText.setText(getString(R.string.pro_footer, "0,99 \u20ac"));
		Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_nav_back_grey);
			toolbar.setNavigationOnClickListener(new BackButtonClickListener(this));
		}
		setupUpgradeButton();

		return v;
	}

	/* inapp billing BEGIN */
	public static void queryProductDetails(Activity activity) {
		try {
			List<String> skuList = new ArrayList<String>();
			skuList.add("nf_pro_subscription_monthly_regular");
			if (UpgradeToProActivity.billingHelper != null) {
				// endAsyncOperation is called before each new billing request, both here and in
				// startPurchase.
				UpgradeToProActivity.billingHelper.endAsyncOperation();
			}
			UpgradeToProActivity.billingHelper.queryInventoryAsync(true, skuList, new ProductDetailsListener(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupUpgradeButton() {
		upgradeButton.setOnClickListener(new SubscribeButtonClickListener(this));
	}

	final void startPurchase() {
		try {
			String userId = ParseUser.getCurrentUser().getObjectId();
			if (UpgradeToProActivity.billingHelper != null)
				UpgradeToProActivity.billingHelper.endAsyncOperation();
			// 10001 is the request code for the purchase flow. The same user id is both the
			// payload sent with the purchase and the value PurchaseFinishedListener compares it
			// against.
			UpgradeToProActivity.billingHelper.launchPurchaseFlow(getActivity(), "nf_pro_subscription_monthly_regular", 10001, new PurchaseFinishedListener(this, userId), userId);
		} catch (Exception e) {
			AppLog.log(UpgradeToProActivity.TAG, "Exception");
			Toast.makeText(getActivity(), getString(R.string.dialog_message_no_connection), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets the pro flag locally through NewFacesApp and on the current Parse user, then saves the
	 * user in the background with ProUpgradeSaveCallback.
	 */
	void setProStatus(boolean isPro) {
		NewFacesApp.setProVersion(getActivity(), isPro);
		ParseUser object = ParseUser.getCurrentUser();
		object.put("isPro", isPro);
		object.saveInBackground(new ProUpgradeSaveCallback(this));
	}

}
