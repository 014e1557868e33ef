/*
 * Tapping any item in the operator chat list only hides the keyboard; the position and row are
 * ignored.
 */
package io.newfaces.activity;

import android.view.View;
import android.widget.AdapterView;

class OperatorItemClickListener implements AdapterView.OnItemClickListener {
  final OperatorChatActivity activity;

  OperatorItemClickListener(OperatorChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    activity.hideKeyboard();
  }
}
