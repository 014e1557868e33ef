/*
 * Editor action handler that closes the soft keyboard when the Done action fires. It returns true
 * only for IME_ACTION_DONE, so every other action keeps its default handling.
 */
package io.newfaces.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class HideKeyboardEditorListener implements TextView.OnEditorActionListener {
    final ChatActivity chatActivity;

    HideKeyboardEditorListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token of the edited view identifies which window's input to hide; flag 0
            // adds no conditions.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            handled = true;
        }
        return handled;
    }
}
