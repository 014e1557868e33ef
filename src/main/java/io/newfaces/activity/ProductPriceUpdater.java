/*
 * Runnable that writes the fetched price into the upgrade screen's static footer text, formatted
 * through the pro_footer string resource.
 */
package io.newfaces.activity;

import io.newfaces.R;

class ProductPriceUpdater implements Runnable {

	ProductPriceUpdater(ProductDetailsListener listener, String price) {
		this.listener = listener;
		this.price = price;
	}
	
	final ProductDetailsListener listener;
	final String price;

	@Override
	public void run() {
		UpgradeToProFragment.footerText.setText(listener.activity.getString(R.string.pro_footer, price));
	}
}
