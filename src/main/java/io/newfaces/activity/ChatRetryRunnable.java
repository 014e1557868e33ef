package io.newfaces.activity;

/**
 * Posted retry of the partner load. It passes retryCount + 1 so the caller can limit the
 * attempts.
 */
class ChatRetryRunnable implements Runnable {
    final PartnerUserCallback owner;

    ChatRetryRunnable(PartnerUserCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.loadPartner(owner.objectId, owner.retryCount + 1);
    }
}
