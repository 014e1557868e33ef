/*
 * Scrolls the given list to its end, selecting the position equal to the item count of the
 * operator activity's list view.
 */
package io.newfaces.activity;

import android.widget.ListView;

class OperatorScrollRunnable implements Runnable {
  final OperatorChatActivity activity;
  final ListView listView;

  OperatorScrollRunnable(OperatorChatActivity activity, ListView listView) {
    this.activity = activity;
    this.listView = listView;
  }

  @Override
  public void run() {
    listView.setSelection(activity.getListView().getCount());
  }
}
