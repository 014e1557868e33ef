/*
 * Opens FullScreenImageActivity with the tapped chat image's bytes in the imageByteArray extra. On
 * Lollipop and later it animates the tapped view into the new screen under my_second_transition,
 * the name bindImageMessage gives the image, using the activity last stored in ChatMessageAdapter.
 */
package io.newfaces.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import io.newfaces.activity.FullScreenImageActivity;

class FullScreenImageClickListener implements View.OnClickListener
{
	final ChatMessageAdapter adapter;
	final Context context;
	final byte[] imageBytes;

	FullScreenImageClickListener(ChatMessageAdapter adapter, Context context, byte[] imageBytes)
	{
		this.adapter = adapter;
		this.context = context;
		this.imageBytes = imageBytes;
	}

	public void onClick(View view)
	{
		Intent intent = new Intent(this.context, FullScreenImageActivity.class);
		intent.putExtra("imageByteArray", this.imageBytes);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ChatMessageAdapter.activity, view, "my_second_transition");
			this.context.startActivity(intent, options.toBundle());
		}
		else
			this.context.startActivity(intent);
	}
}
