package io.newfaces.billing.util;

/** Told when a purchase flow has finished; the purchase is null on failure. */
public interface BillingPurchaseListener {
    /**
     * Read the purchase only when result.isSuccess() holds.
     */
    void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
}
