package io.newfaces.billing.util;

import java.util.HashMap;
import java.util.Map;

/** What an inventory query found: verified purchases and product details, by product id. */
public class BillingInventory {
    final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();
    final Map<String, BillingProductDetails> details = new HashMap<String, BillingProductDetails>();

    /**
     * Keyed by product id; an unknown sku gives false.
     */
    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * Null when the query returned no details for this sku.
     */
    public BillingProductDetails getProductDetails(String sku) {
        return details.get(sku);
    }
}
