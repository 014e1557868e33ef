package io.newfaces.radar;

import android.view.View;
import android.widget.AdapterView;

/**
 * Picture source choice for the profile: 0 takes a photo, 1 picks one from the gallery. Any choice
 * closes the dialog.
 */
class ChoiceItemClickListener implements AdapterView.OnItemClickListener {

    final ProfileFragment owner;

    ChoiceItemClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            owner.takePhoto();
        } else if (position == 1) {
            owner.pickFromGallery();
        }
        // Runs for every position, beyond 1 as well, and needs the static choiceDialog to be set
        // while the list shows.
        ProfileFragment.choiceDialog.dismiss();
    }
}
