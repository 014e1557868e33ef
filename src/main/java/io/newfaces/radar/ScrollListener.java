package io.newfaces.radar;

import android.widget.AbsListView;

/**
 * Pull-to-refresh for the radar: when the list comes to rest at its top, a non-forced refresh is
 * posted.
 */
class ScrollListener implements AbsListView.OnScrollListener {

    final ScrollListenerInstaller owner;

    ScrollListener(ScrollListenerInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Top of list means the first item is shown and its top edge is not above the list; an
        // empty list also counts.
        if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
                && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0)) {
            view.post(new RefreshRunnable(this));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
