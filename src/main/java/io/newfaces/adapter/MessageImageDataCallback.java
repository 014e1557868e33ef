/*
 * Second step of the chat image download. It stores the downloaded bytes and updates the row's
 * views, and on either outcome clears ChatMessageAdapter.imageLoading so later rows can fetch.
 */
package io.newfaces.adapter;

import android.content.ContentValues;
import android.view.View;

import com.parse.GetDataCallback;
import com.parse.ParseException;

import io.newfaces.database.MyMessageContentProvider;

class MessageImageDataCallback implements GetDataCallback {
	final MessageImageCallback parentCallback;

	MessageImageDataCallback(MessageImageCallback parentCallback) {

		this.parentCallback = parentCallback;
	}

	public void done(byte[] data, ParseException exception)
	{
		if (exception == null)
		{
			// Store file in DB
			ContentValues values = new ContentValues();
			values.put("image", data);
			String[] selectionArgs = new String[1];
			selectionArgs[0] = this.parentCallback.messageId;
			// Writes the bytes into the image column of every row with this messageId, so once the
			// cursor reloads, bindImageMessage finds them and decodes locally instead of fetching
			// again.
			parentCallback.context.getContentResolver().update(MyMessageContentProvider.contentUri, values, "messageId=?", selectionArgs);

			// Show file in image view
			this.parentCallback.imageView.setVisibility(View.VISIBLE);
			this.parentCallback.progressBar.setVisibility(View.GONE);
			ChatMessageAdapter.imageLoading = false;

			this.parentCallback.adapter.setImageClickListener(this.parentCallback.context, this.parentCallback.imageView, data);
		} else
		{
			this.parentCallback.progressBar.setVisibility(View.GONE);
			ChatMessageAdapter.imageLoading = false;
			exception.printStackTrace();
		}
	}
}
