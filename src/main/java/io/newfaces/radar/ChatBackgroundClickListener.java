/*
 * Opens ChooseChatBackgroundActivity on every click, using the owning SettingsFragment's activity
 * as the intent's context and launching it through the fragment.
 */
package io.newfaces.radar;

import android.content.Intent;
import android.view.View;

import io.newfaces.activity.ChooseChatBackgroundActivity;

class ChatBackgroundClickListener implements View.OnClickListener {

    final SettingsFragment owner;

    ChatBackgroundClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), ChooseChatBackgroundActivity.class);
        owner.startActivity(intent);
    }
}
