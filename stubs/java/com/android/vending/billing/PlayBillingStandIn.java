/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API version 3), which
 * can't run here: there is no Play Store. It answers unpaid: billing is supported, the user owns
 * no subscription, product details are empty, and every purchase attempt is refused
 * (RESPONSE_CODE 6, ERROR). Nothing in the app binds or calls it. Only a test may register it
 * with Robolectric for the store's bind intent, e.g.
 *   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
 *       new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
 *       new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
 *       new PlayBillingStandIn());
 * and only a test's own call may give it a product's details or a purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int ERROR = 6;

    private final ArrayList<String> productDetails = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();
    private final ArrayList<String> signatures = new ArrayList<String>();

    /** Test use only: a DETAILS_LIST entry, e.g. {"productId":"…","type":"subs","price":"0,99 €"}. */
    public synchronized void addProductDetails(String json) {
        productDetails.add(json);
    }

    /** Test use only: an owned purchase (INAPP_PURCHASE_DATA json) with its signature. */
    public synchronized void addPurchase(String purchaseDataJson, String signature) {
        purchaseData.add(purchaseDataJson);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> wanted = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<String>();
        for (String json : productDetails) {
            if (wanted == null || wanted.contains(productIdOf(json))) details.add(json);
        }
        Bundle reply = response(OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = response(OK);
        ArrayList<String> skus = new ArrayList<String>();
        for (String json : purchaseData) skus.add(productIdOf(json));
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
        return reply;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // Here the history is the current purchases list.
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(ERROR);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return response(ERROR);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(ERROR);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ERROR;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return OK;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String productIdOf(String json) {
        try {
            return new org.json.JSONObject(json).optString("productId");
        } catch (org.json.JSONException e) {
            return "";
        }
    }
}
