/*
 * Click handler for the male checkbox. It passes on the box's new checked state when a gender
 * change is allowed; otherwise it resets both boxes and shows the gender error.
 */
package io.newfaces.radar;

import android.view.View;
import android.widget.CheckBox;

class MaleCheckBoxClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    MaleCheckBoxClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.canChangeGender()) {
            owner.updateMaleCheck(((CheckBox) v).isChecked());
        } else {
            // An originalGender of 0 keeps male checked; any other value puts the check back on
            // female.
            if (owner.originalGender == 0) {
                owner.maleCheckBox.setChecked(true);
                owner.femaleCheckBox.setChecked(false);
            } else {
                owner.maleCheckBox.setChecked(false);
                owner.femaleCheckBox.setChecked(true);
            }
            owner.showGenderChangeError();
        }
    }
}
