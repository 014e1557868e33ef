package io.newfaces.activity;

import android.content.DialogInterface;

/**
 * Picture source choice: 0 takes a photo with the camera, 1 picks one from the gallery.
 */
class ChatOptionsDialogListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    ChatOptionsDialogListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item in the dialog list; any other index does nothing.
        if (which == 0) {
            activity.launchCamera();
        } else if (which == 1) {
            activity.launchGalleryPicker();
        }
    }
}
