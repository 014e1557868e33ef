package io.newfaces.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.newfaces.R;

/**
 * Opens an e-mail app, through a chooser, with a feedback mail to the app's feedback address.
 * The subject names the app and its version.
 */
public class FeedbackUtils {

    /**
     * The subject reads the app name, the version name, then the version code in parentheses.
     */
    public static void sendFeedback(Activity activity) {
        String address = activity.getString(R.string.feedback_email);
        String subject = activity.getString(R.string.app_name) + " "
                + AppVersion.getVersionName(activity) + " ("
                + AppVersion.getVersionCode(activity) + ")";

        // With ACTION_SENDTO and a mailto uri, only apps that handle mailto, that is e-mail apps,
        // can answer the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        activity.startActivity(Intent.createChooser(intent,
                activity.getString(R.string.drawer_feedback)));
    }
}
