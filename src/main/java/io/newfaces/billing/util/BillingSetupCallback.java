package io.newfaces.billing.util;

/** Told once billing setup has finished, well or not. */
public interface BillingSetupCallback {
    /**
     * Called for failures too; check result before querying inventory or buying.
     */
    void onSetupFinished(BillingResult result);
}
