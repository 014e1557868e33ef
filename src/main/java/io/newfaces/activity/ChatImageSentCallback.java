/*
 * Second step of sending an image. After the message saves, this links the local row to the server
 * object id, counts one sent message and records an analytics event.
 */
package io.newfaces.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;

class ChatImageSentCallback implements SaveCallback {
  final ChatImageSaveCallback parent;

  ChatImageSentCallback(ChatImageSaveCallback parent) {
    this.parent = parent;
  }

  @Override
  public void done(ParseException e) {
    if (e == null) {
      // The object id exists only after a successful save, which is why the row update waits for
      // this callback.
      String messageId = parent.message.getObjectId();
      parent.activity.updateMessageId(parent.rowId, messageId);
      parent.activity.incrementMessageCount(1);
      NewFacesApp.getInstance().sendEvent("stats", "chat_message_sent", "image", 0L);
    } else {
      e.printStackTrace();
      parent.activity.showInfoDialog(parent.activity.getString(R.string.dialog_title_info), parent.activity.getString(R.string.dialog_message_no_connection));
    }
  }
}
