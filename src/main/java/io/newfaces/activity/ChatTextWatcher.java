/*
 * Keeps ChatActivity's send buttons in step with the input; only the after-change hook acts, and
 * the two earlier hooks are left empty.
 */
package io.newfaces.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the send buttons whenever the typed text changes.
 */
class ChatTextWatcher implements TextWatcher {
    final ChatActivity activity;

    ChatTextWatcher(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also fires for changes made in code, such as clearing the field.
        activity.updateSendButtons();
    }
}
