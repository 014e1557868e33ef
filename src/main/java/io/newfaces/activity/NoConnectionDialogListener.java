/*
 * Button handler of the no-connection dialog built by NoConnectionRunnable; any press leaves the
 * chat through goBack.
 */
package io.newfaces.activity;

import android.content.DialogInterface;

class NoConnectionDialogListener implements DialogInterface.OnClickListener {
    final NoConnectionRunnable owner;

    NoConnectionDialogListener(NoConnectionRunnable owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.chatActivity.goBack();
    }
}
