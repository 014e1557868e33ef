/*
 * Runs one delayed retry for SetVisibilityFragment by calling its showFragment with the same
 * fragment and the attempt count raised by one.
 */
package io.newfaces.radar;

import android.support.v4.app.Fragment;

class FragmentRetryRunnable implements Runnable {

    final SetVisibilityFragment owner;
    final int attempt;
    final Fragment fragment;

    FragmentRetryRunnable(
            SetVisibilityFragment inOwner,
            int inAttempt,
            Fragment inFragment) {

        super();
        this.owner = inOwner;
        this.attempt = inAttempt;
        this.fragment = inFragment;
    }

    @Override
    public void run() {
        owner.showFragment(fragment, attempt + 1);
    }
}
