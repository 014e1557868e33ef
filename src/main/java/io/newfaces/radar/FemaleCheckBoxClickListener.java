/*
 * Click handler for the female checkbox. When the profile allows a gender change it passes on the
 * box's new checked state; otherwise it restores both boxes and shows an error.
 */
package io.newfaces.radar;

import android.view.View;
import android.widget.CheckBox;

class FemaleCheckBoxClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    FemaleCheckBoxClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.canChangeGender()) {
            owner.updateFemaleCheck(((CheckBox) v).isChecked());
        } else {
            // An originalGender of 0 puts the check back on male; any other value puts it back on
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
