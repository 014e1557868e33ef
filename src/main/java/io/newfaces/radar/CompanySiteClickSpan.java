/*
 * Makes a clickable text span call the owning AboutFragment's openCompanySite when tapped.
 */
package io.newfaces.radar;

import android.text.style.ClickableSpan;
import android.view.View;

class CompanySiteClickSpan extends ClickableSpan {

    final AboutFragment owner;

    CompanySiteClickSpan(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openCompanySite();
    }
}
