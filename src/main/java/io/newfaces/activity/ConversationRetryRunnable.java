/*
 * Delayed retry step that loads the same conversation again, using the failed attempt's retry
 * count plus one.
 */
package io.newfaces.activity;

class ConversationRetryRunnable implements Runnable {
  final ConversationLoadCallback parent;

  ConversationRetryRunnable(ConversationLoadCallback parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    parent.activity.loadConversation(parent.conversationId, parent.retryCount + 1);
  }
}
