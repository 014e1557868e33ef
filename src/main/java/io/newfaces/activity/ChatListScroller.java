/*
 * Scrolls the given list to its end by selecting the position equal to the item count of the
 * activity's own list view.
 */
package io.newfaces.activity;

import android.widget.ListView;

class ChatListScroller implements Runnable {
  final ChatActivity activity;
  final ListView listView;

  ChatListScroller(ChatActivity activity, ListView listView) {
    this.activity = activity;
    this.listView = listView;
  }

  @Override
  public void run() {
    listView.setSelection(activity.getListView().getCount());
  }
}
