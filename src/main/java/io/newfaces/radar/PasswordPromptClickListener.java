/*
 * On click, shows a cancelable info dialog asking about the password. The dialog is given a
 * PasswordDialogListener, which requests the reset through this listener's ProfileFragment.
 */
package io.newfaces.radar;

import android.view.View;

import io.newfaces.R;
import io.newfaces.util.DialogHelper;

class PasswordPromptClickListener implements View.OnClickListener {

    final ProfileFragment owner;

    PasswordPromptClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showDialogWithCancel(
            owner.getActivity(), owner.getString(R.string.dialog_title_info),
            owner.getString(R.string.dialog_password_ask), true, new PasswordDialogListener(this)
        );
    }
}
