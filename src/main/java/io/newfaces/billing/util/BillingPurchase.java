/*
 * Parses one purchase json into a value that never changes after construction. Only productId is
 * required, so a json without it throws JSONException. Every other field falls back to an empty
 * string or zero when it is absent.
 */
package io.newfaces.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase whose signature was verified, read from Play's INAPP_PURCHASE_DATA json. */
public class BillingPurchase {
    private final String productId;
    private final String developerPayload;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;

    BillingPurchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        productId = o.getString("productId");
        developerPayload = o.optString("developerPayload");
        orderId = o.optString("orderId");
        // The token comes from "purchaseToken", else from "token", else it is empty.
        purchaseToken = o.optString("purchaseToken", o.optString("token"));
        purchaseTime = o.optLong("purchaseTime");
        // Zero when the field is absent, as optInt gives it.
        purchaseState = o.optInt("purchaseState");
    }

    public String getProductId() { return productId; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getOrderId() { return orderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public long getPurchaseTime() { return purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
}
