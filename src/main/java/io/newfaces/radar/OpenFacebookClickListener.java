/*
 * On click, opens the Facebook page in whatever app handles a view intent, then logs an external
 * event whether or not an app opened.
 */
package io.newfaces.radar;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.newfaces.main.NewFacesApp;

class OpenFacebookClickListener implements View.OnClickListener {

    final AboutFragment owner;

    OpenFacebookClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Uri webPage = Uri.parse("http://www.facebook.com/sampleapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
        // resolveActivity returns null when no installed app can show the link. Skipping
        // startActivity in that case avoids an ActivityNotFoundException.
        if (intent.resolveActivity(owner.getActivity().getPackageManager()) != null) {
            owner.startActivity(intent);
        }
        NewFacesApp.getInstance().sendEvent("external", "about_facebook_clicked", "from_android", null);
    }
}
