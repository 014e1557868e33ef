/*
 * Tap handler for a favorites row that passes the row's user and its profile image view to
 * FavoritesAdapter.openChat, which uses the image for the shared-element transition.
 */
package io.newfaces.adapter;

import android.view.View;

import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

class FavoriteClickListener implements View.OnClickListener
{
	final FavoritesAdapter adapter;
	final ParseUser user;
	final CircleImageView imageView;

	FavoriteClickListener(FavoritesAdapter adapter, ParseUser user, CircleImageView circleImageView)
	{
		this.adapter = adapter;
		this.user = user;
		this.imageView = circleImageView;
	}

	public void onClick(View view)
	{
		this.adapter.openChat(this.user, this.imageView);
	}
}
