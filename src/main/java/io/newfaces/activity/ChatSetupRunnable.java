package io.newfaces.activity;

/**
 * Finishes the chat setup shortly after onCreate: syncs the server time, then loads the
 * conversation (or, without one, the partner).
 */
class ChatSetupRunnable implements Runnable {
    final ChatActivity activity;

    ChatSetupRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.syncServerTime();
        // conversationId is read when this runs, not when the runnable was posted.
        activity.loadConversation(activity.conversationId, 1);
    }
}
