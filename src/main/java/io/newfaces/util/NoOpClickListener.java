/*
 * Dialog click listener whose onClick does nothing, so its button only dismisses the dialog.
 */
package io.newfaces.util;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
