/*
 * Ends the Facebook import chain by sending the finished broadcast through the parent callback's
 * context, whether or not the profile save failed.
 */
package io.newfaces.util;

import com.parse.ParseException;
import com.parse.SaveCallback;

class ProfileSaveCallback implements SaveCallback {
    final PictureUploadCallback parent;

    ProfileSaveCallback(PictureUploadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void done(ParseException e) {
        ServiceUtils.notifyFacebookFinished(parent.context);
    }
}
