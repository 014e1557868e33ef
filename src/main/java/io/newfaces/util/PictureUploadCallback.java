/*
 * Runs after the picture file upload. It attaches the file, the Facebook email and a known gender
 * to the current Parse user and saves the user in the background, leaving the finished broadcast
 * to ProfileSaveCallback. A failed upload, or no current user, sends the broadcast directly.
 */
package io.newfaces.util;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

final class PictureUploadCallback implements SaveCallback {
    final ParseFile file;
    final String email;
    final int gender;
    final Context context;

    PictureUploadCallback(ParseFile file, String email, int gender, Context context) {
        this.file = file;
        this.email = email;
        this.gender = gender;
        this.context = context;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser != null) {
                currentUser.put("picture", file);
                currentUser.put("emailFacebook", email);
                // Gender -1 means unknown, so the user's existing gender field is left unchanged.
                if(gender == 0 || gender == 1) {
                    currentUser.put("gender", gender);
                }
                currentUser.saveInBackground(new ProfileSaveCallback(this));
            } else {
                ServiceUtils.notifyFacebookFinished(context);
            }
        } else {
            ServiceUtils.notifyFacebookFinished(context);
            e.printStackTrace();
        }
    }
}
