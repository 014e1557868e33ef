/*
 * First step of sending a chat image. Once the image file has uploaded, the file is attached to
 * the message and the message is saved, and ChatImageSentCallback finishes the send using this
 * object's fields.
 */
package io.newfaces.activity;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import io.newfaces.R;
import io.newfaces.model.Message;

class ChatImageSaveCallback implements SaveCallback {
  final ChatActivity activity;
  final Message message;
  final ParseFile imageFile;
  final String rowId;

  ChatImageSaveCallback(ChatActivity activity, Message message, ParseFile imageFile, String rowId) {
    this.activity = activity;
    this.message = message;
    this.imageFile = imageFile;
    this.rowId = rowId;
  }

  @Override
  public void done(ParseException e) {
    if (e == null) {
      message.setImage(imageFile);
      // The message is saved only after its file, so it never refers to an unsaved file; the child
      // callback reads message and rowId back from this object.
      message.saveInBackground(new ChatImageSentCallback(this));
    } else {
      // A failed upload stops here, and the message itself is not saved.
      e.printStackTrace();
      activity.showInfoDialog(activity.getString(R.string.dialog_title_info), activity.getString(R.string.dialog_message_no_connection));
    }
  }
}
