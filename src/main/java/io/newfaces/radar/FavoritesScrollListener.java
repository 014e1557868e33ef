package io.newfaces.radar;

import android.widget.AbsListView;

/**
 * Pull-to-refresh for the favorites: when the list comes to rest at its top, the favorites are
 * refreshed unless a refresh ran recently.
 */
class FavoritesScrollListener implements AbsListView.OnScrollListener {

    final FavoritesFragment owner;

    FavoritesScrollListener(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // At rest at the very top: the first item is visible and its top is not scrolled above the
        // list. An empty list also counts.
        if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
                && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0)) {
            owner.refreshFavorites(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
