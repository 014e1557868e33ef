/*
 * Dialog button listener whose click does nothing; it keeps a ChatActivity reference it never
 * reads.
 */
package io.newfaces.activity;

import android.content.DialogInterface;

class ChatDialogNoOpListener implements DialogInterface.OnClickListener {
  final ChatActivity activity;

  ChatDialogNoOpListener(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
