/*
 * Runs one delayed retry of FavoritesFragment.replaceFragment for the same fragment, passing the
 * attempt count plus one so that the retries stop at the limit set there.
 */
package io.newfaces.radar;

import android.support.v4.app.Fragment;

class FavoritesFragmentRetryRunnable implements Runnable {

    final FavoritesFragment owner;
    final int attempt;
    final Fragment fragment;

    FavoritesFragmentRetryRunnable(FavoritesFragment inOwner, int inAttempt, Fragment inFragment) {
        super();
        this.owner = inOwner;
        this.attempt = inAttempt;
        this.fragment = inFragment;
    }

    @Override
    public void run() {
        owner.replaceFragment(fragment, attempt + 1);
    }
}
