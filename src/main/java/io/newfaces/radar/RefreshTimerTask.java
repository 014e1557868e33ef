/*
 * Fires on the Timer's own thread and hands the work to the UI thread. When the fragment has no
 * activity, getActivity returns null, and the resulting exception is printed and ignored.
 */
package io.newfaces.radar;

import java.util.TimerTask;

public class RefreshTimerTask extends TimerTask {

    final FavoritesFragment owner;

    public RefreshTimerTask(FavoritesFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.getActivity().runOnUiThread(new RefreshTimerRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
