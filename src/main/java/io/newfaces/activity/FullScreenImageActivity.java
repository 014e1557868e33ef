/*
 * Decodes an image passed as bytes in the intent extra imageByteArray, shows it full screen, and
 * leaves through FullScreenBackListener when the image is tapped.
 */
package io.newfaces.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import io.newfaces.R;

public class FullScreenImageActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        ImageView imageView = (ImageView) findViewById(R.id.fullscreenImage);

        Bundle extras = getIntent().getExtras();
        byte[] imageAsBytes = extras.getByteArray("imageByteArray");

        // The caller must supply the extra, since a null array fails on length. Bytes that
        // BitmapFactory cannot decode give a null bitmap, which leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));

        imageView.setOnClickListener(new FullScreenBackListener(this));
    }
}
