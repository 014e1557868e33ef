/*
 * Builds a summary of the newest locally stored chat message exchanged with one partner, by
 * querying MyMessageContentProvider and mapping the first row to a LastMessage. With no context,
 * no cursor or no matching row, the result keeps its defaults: empty text, null time and fromMe
 * false.
 */
package io.newfaces.database;

import android.content.Context;
import android.database.Cursor;

import io.newfaces.R;
import io.newfaces.model.LastMessage;

import java.util.Date;

/**
 * This class loads the last message of a conversation from the In App DB.
 */
public class LastMessageLoader {

    public static LastMessage loadLastMessage(String myId, final String partnerId, Context context) {
        LastMessage lastMsg = new LastMessage("", null,false);
        if (context != null) {
            String[] projection = {"_id", "recipientId", "contentType", "message", "senderId", "time"};
            // Matches rows where the partner is either sender or recipient, and myId plays no part
            // in the filter. With "time DESC" the first row is the newest, so rows at times 100
            // and 200 yield the one at 200.
            String selection = "senderId=? OR recipientId=?";
            String[] selectionArgs = {partnerId, partnerId};
            Cursor cursor = context.getContentResolver().query(MyMessageContentProvider.contentUri, projection, selection, selectionArgs, "time DESC");
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    // Store last message time
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    lastMsg.setTime(new Date(time));
                    // Check if the last message is from me or from my partner
                    String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                    // fromMe stays false when either id is null.
                    if(senderId != null && myId != null) {
                        if (myId.equals(senderId)) {
                            lastMsg.setFromMe(true);
                        } else {
                            lastMsg.setFromMe(false);
                        }
                    }
                    // Store Text of last message
                    int contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
                    // Content type 2 is shown as the localized image label instead of the stored
                    // message text.
                    if(contentType == 2) {
                        // Image
                        lastMsg.setMessage(context.getString(R.string.image));
                    } else {
                        // Text
                        lastMsg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    }
                }
                cursor.close();
            }
        }
        return lastMsg;
    }
}
