/*
 * Click handler for an AboutFragment view that hands every click to the fragment's openCompanySite
 * method and does nothing else.
 */
package io.newfaces.radar;

import android.view.View;

class AboutItemClickListener implements View.OnClickListener {

    final AboutFragment owner;

    AboutItemClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.openCompanySite();

    }
}
