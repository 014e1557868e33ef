/*
 * Makes a clickable span open the privacy page in a browser and report an analytics event for the
 * tap.
 */
package io.newfaces.radar;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import io.newfaces.main.NewFacesApp;

class PrivacyClickSpan extends ClickableSpan {

    final AboutFragment owner;

    PrivacyClickSpan(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Uri url = Uri.parse("http://www.radarapp.example/privacy/");
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        // Starts the view intent only when some activity can handle it. The event is sent either
        // way.
        if (i.resolveActivity(owner.getActivity().getPackageManager()) != null) {
            owner.startActivity(i);
        }
        NewFacesApp.getInstance().sendEvent("external", "about_privacy_clicked", "from_android", null);
    }
}
