/*
 * First step of the chat image download. It receives the Message found by
 * ChatMessageAdapter.fetchImageMessage and starts fetching its image file, handing itself to
 * MessageImageDataCallback, which reads these fields to store and show the result.
 */
package io.newfaces.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import io.newfaces.model.Message;

class MessageImageCallback implements GetCallback<Message> {

	final String messageId;
	final Context context;
	final ImageView imageView;
	final ProgressBar progressBar;
	final ChatMessageAdapter adapter;

	MessageImageCallback(ChatMessageAdapter adapter, String messageId, Context context, ImageView imageView,
			ProgressBar progressBar) {

		this.adapter = adapter;
		this.messageId = messageId;
		this.context = context;
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

	@Override
	public void done(Message object, ParseException e)
	{
		onMessageFetched(object, e);

	}

	public void onMessageFetched(Message message, ParseException e)
	{
		if (e == null)
		{
			ParseFile imageFile = (ParseFile) message.get("image");
			imageFile.getDataInBackground(new MessageImageDataCallback(this));

		} else
		{
			// On failure the progress bar is hidden and the shared flag cleared so another row can
			// start a download.
			e.printStackTrace();
			this.progressBar.setVisibility(View.GONE);
			ChatMessageAdapter.imageLoading = false;
		}
	}

}
