/*
 * Finishes sending a text message. A successful save ties the local row to the new server id and
 * counts one message; a failure shows the no-connection dialog.
 */
package io.newfaces.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.model.Message;

class ChatTextSaveCallback implements SaveCallback {
  final ChatActivity activity;
  final Message message;
  final String rowId;

  ChatTextSaveCallback(ChatActivity activity, Message message, String rowId) {
    this.activity = activity;
    this.message = message;
    this.rowId = rowId;
  }

  @Override
  public void done(ParseException e) {
    if (e == null) {
      String messageId = message.getObjectId();
      // rowId names the row shown before the save finished, and it now gets the id that only the
      // save could provide.
      activity.updateMessageId(rowId, messageId);
      activity.incrementMessageCount(1);
    } else {
      e.printStackTrace();
      activity.showInfoDialog(activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection));
    }
  }
}
