package io.newfaces.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the message list closes the keyboard.
 */
class ChatItemClickListener implements AdapterView.OnItemClickListener {
    final ChatActivity activity;

    ChatItemClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row tap closes the keyboard; the position and id of the row are not used.
        activity.hideKeyboard();
    }
}
