/*
 * Runs a non-forced refresh on the object reached through its scroll listener's owner chain.
 */
package io.newfaces.radar;

class RefreshRunnable implements Runnable {

    final ScrollListener owner;

    RefreshRunnable(ScrollListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.owner.refresh(false);
    }
}
