package io.newfaces.billing.util;

/** Outcome of a billing operation: a Play billing response code (0 = OK) and a message. */
public class BillingResult {
    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Any response other than RESULT_OK counts as failure, so isFailure is exactly the negation of
     * this.
     */
    public boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult{response=" + response + ", message=" + message + "}";
    }
}
