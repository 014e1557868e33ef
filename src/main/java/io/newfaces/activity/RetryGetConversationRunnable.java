/*
 * Delayed retry step: starts the next conversation fetch with the same id and send type and with
 * the attempt count raised by one.
 */
package io.newfaces.activity;

class RetryGetConversationRunnable implements Runnable {
    final ConversationGetCallback owner;

    RetryGetConversationRunnable(ConversationGetCallback owner) {
        this.owner = owner;
    }

    public void run() {
        owner.chatActivity.loadConversationForSend(owner.conversationId, owner.attempt + 1, owner.isTextMessage);
    }
}
