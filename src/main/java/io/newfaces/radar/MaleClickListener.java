/*
 * Unlike the checkbox listeners, this one does not read any box's state. When a change is allowed
 * it forces male on and records true; otherwise it only shows the gender error.
 */
package io.newfaces.radar;

import android.view.View;

class MaleClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    MaleClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.canChangeGender()) {
            owner.maleCheckBox.setChecked(true);
            owner.updateMaleCheck(true);
        } else {
            owner.showGenderChangeError();
        }
    }
}
