package io.newfaces.billing.util;

/** Told on the main thread when an inventory query has finished. */
public interface BillingInventoryCallback {
    /**
     * Check result.isSuccess() before relying on what the inventory holds.
     */
    void onInventoryQueried(BillingResult result, BillingInventory inventory);
}
