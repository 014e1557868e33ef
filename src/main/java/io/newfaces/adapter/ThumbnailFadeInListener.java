/*
 * Listens for Universal Image Loader completions and fades each loaded bitmap into its view over
 * 500 milliseconds.
 */
package io.newfaces.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// Fades an image in only the first time its URI is displayed
class ThumbnailFadeInListener extends SimpleImageLoadingListener {

    /**
     * Static, so all instances share one record of URIs already faded. Entries are never removed,
     * and each call on the list is synchronized.
     */
    final static List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        // A load with no bitmap records nothing, so a later successful load of that URI still
        // fades in. The view must be an ImageView.
        if (null != loadedImage) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !loadedUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUrls.add(imageUri);
            }
        }

    }
}
