/*
 * Starts and ends the Facebook profile import. loadFacebookProfile sends an asynchronous "me"
 * request whose FacebookUserCallback may call uploadPicture. The callbacks that follow report
 * completion through notifyFacebookFinished as a local broadcast.
 */
package io.newfaces.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.Request;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;

public class ServiceUtils {
    /**
     * Log tag shared by the import callbacks in this package.
     */
    final static String TAG = ServiceUtils.class.getSimpleName();

    public static void loadFacebookProfile(Context context) {
        AppLog.log(TAG, "Start Facebook request");

        Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), new FacebookUserCallback(context));
        request.executeAsync();
    }

    static void uploadPicture(final Context context, final Bitmap bitmap, final String email, final int gender) {
        byte[] byteArray = ImageUtils.bitmapToBytes(bitmap);

        AppLog.log(TAG, "Start picture upload");

        ParseFile file = new ParseFile("image.jpeg", byteArray);
        file.saveInBackground(new PictureUploadCallback(file, email, gender, context));
    }

    /**
     * Sends the actionTypeFacebookRequestFinished intent within this app only; a null context
     * sends nothing.
     */
    static void notifyFacebookFinished(Context context) {
        if (context != null) {
            Intent intent = new Intent("actionTypeFacebookRequestFinished");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
