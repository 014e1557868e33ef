/*
 * Runnable that hides the chat progress bar, a static field of ChatActivity, when it runs.
 */
package io.newfaces.activity;

import android.view.View;

class HideChatProgressRunnable implements Runnable {
    final ChatActivity chatActivity;

    HideChatProgressRunnable(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void run() {
        ChatActivity.chatProgressBar.setVisibility(View.INVISIBLE);
    }
}
