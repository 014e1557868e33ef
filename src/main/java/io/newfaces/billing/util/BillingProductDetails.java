package io.newfaces.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of Play's DETAILS_LIST: a product id and its formatted price. */
public class BillingProductDetails {
    final String productId;
    private final String price;

    /**
     * getString throws JSONException when productId is missing; optString gives an empty string
     * for a missing price.
     */
    BillingProductDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        productId = o.getString("productId");
        price = o.optString("price");
    }

    public String getPrice() {
        return price;
    }
}
