/*
 * Handles a tap on a background thumbnail. A pro-only background tapped by a user who is not pro
 * opens UpgradeToProActivity; any other tap opens ChatPreviewActivity with the 1-based background
 * number in the numberChatBackground extra.
 */
package io.newfaces.adapter;

import android.content.Intent;
import android.view.View;

import io.newfaces.activity.ChatPreviewActivity;
import io.newfaces.activity.UpgradeToProActivity;
import io.newfaces.main.NewFacesApp;

class ChatBackgroundClickListener implements View.OnClickListener {
	final ChatBackgroundAdapter adapter;
	final int position;

	ChatBackgroundClickListener(ChatBackgroundAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View view)
	{
		// The tag holds position+1, set by ChatBackgroundAdapter, so it equals the number sent to
		// the preview.
		int tag = (Integer) view.getTag();

		if (NewFacesApp.isProWallpaper(tag) && (!this.adapter.isPro))
		{
			Intent upgradeIntent = new Intent(this.adapter.context, UpgradeToProActivity.class);
			this.adapter.context.startActivity(upgradeIntent);
		} else
		{
			Intent previewIntent = new Intent(this.adapter.context, ChatPreviewActivity.class);
			previewIntent.putExtra("numberChatBackground", 1 + this.position);
			this.adapter.context.startActivity(previewIntent);
		}
	}
}
