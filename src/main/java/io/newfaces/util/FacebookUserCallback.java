/*
 * Handles the reply to the Facebook "me" request. For a returned user it downloads the large
 * profile picture on the calling thread, reads the email and gender, stores the birthday string in
 * preferences and passes the picture to ServiceUtils.uploadPicture. When there is no user, no
 * decodable picture or any exception, it sends the finished broadcast itself; otherwise the upload
 * callbacks send it later.
 */
package io.newfaces.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.io.InputStream;
import java.net.URL;

final class FacebookUserCallback implements Request.GraphUserCallback {
    final Context context;

    FacebookUserCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
        if (user != null) {
            try {
                // the profile picture is loaded synchronously on this thread
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                // The permit-all policy lets the blocking network read below run without
                // StrictMode objections, and it stays set on this thread after the method returns.
                StrictMode.setThreadPolicy(policy);

                URL picture_url = new URL("https://graph.facebook.com/" + user.getId() + "/picture?type=large");
                AppLog.log(ServiceUtils.TAG, "URL: " + picture_url);
                InputStream pictureStream = picture_url.openConnection().getInputStream();
                // decodeStream returns null for data it can't decode, which leads to the finished
                // broadcast instead of an upload.
                Bitmap image = BitmapFactory.decodeStream(pictureStream);
                pictureStream.close();

                Object emailObject = user.getProperty("email");
                String email = "";
                if (emailObject != null) {
                    email = emailObject.toString();
                }

                Object genderText = user.getProperty("gender");
                String genderString = "";
                if (genderText != null) {
                    genderString = genderText.toString();
                }

                // Gender is coded 0 for "male", 1 for "female" and -1 for anything else or a
                // missing value; the upload callback writes only 0 or 1.
                int genderFinal = -1;
                if (genderString != null) {
                    if (genderString.equals("male")) {
                        genderFinal = 0;
                    } else if (genderString.equals("female")) {
                        genderFinal = 1;
                    }
                }

                // The birthday is stored as the raw text from Facebook, without parsing.
                String birthdayString = user.getBirthday();
                if (birthdayString != null && context != null) {
                    PreferenceHelper.putString("keyPrefBirthdayStringFromFacebook", birthdayString, context);
                }

                if (image != null) {
                    ServiceUtils.uploadPicture(context, image, email, genderFinal);
                }
                else {
                    ServiceUtils.notifyFacebookFinished(context);
                }
            } catch (Exception excp) {
                excp.printStackTrace();

                ServiceUtils.notifyFacebookFinished(context);
            }
        }
        else {
            ServiceUtils.notifyFacebookFinished(context);

            if(response.getError() != null) {
                // Both branches only log; the authentication categories differ from the rest only
                // in their log text.
                if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY) ||
                        (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
                    AppLog.log(ServiceUtils.TAG, "Error: " + response.getError().getErrorMessage());
                }
                else {
                    AppLog.log(ServiceUtils.TAG, "Some other error: " + response.getError().getErrorMessage());
                }
            }
        }
    }
}
