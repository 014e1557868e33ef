/*
 * Fades an image view in over 500 ms the first time each URI finishes loading with a bitmap; later
 * loads of that URI are shown without animation.
 */
package io.newfaces.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	/**
	 * Shared by every instance and only ever added to, so each URI fades in once per process.
	 */
	static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList());

	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImageUris.contains(imageUri);

			// Fade in only the first time an image is shown
			if (firstDisplay)
			{
				com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);

				displayedImageUris.add(imageUri);
			}
		}
	}

}
