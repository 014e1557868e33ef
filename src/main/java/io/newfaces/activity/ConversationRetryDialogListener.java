/*
 * Button listener for the final load-failure dialog; any button leaves the chat through goBack,
 * since no further retry is offered.
 */
package io.newfaces.activity;

import android.content.DialogInterface;

class ConversationRetryDialogListener implements DialogInterface.OnClickListener {
  final ConversationLoadCallback parent;

  ConversationRetryDialogListener(ConversationLoadCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    parent.activity.goBack();
  }
}
