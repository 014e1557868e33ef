/*
 * Dialog button handler that ignores which button was pressed and asks the ProfileFragment,
 * reached through the prompt listener's owner, to request a password reset.
 */
package io.newfaces.radar;

import android.content.DialogInterface;

class PasswordDialogListener implements DialogInterface.OnClickListener {

    final PasswordPromptClickListener owner;

    PasswordDialogListener(PasswordPromptClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.requestPasswordReset();
    }
}
