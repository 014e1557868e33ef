package io.newfaces.activity;

import io.newfaces.model.Answer;
import io.newfaces.operator.OperatorHelper;

/**
 * Picks an answer for the conversation and sends it as an operator message.
 */
class OperatorLoadRunnable implements Runnable {
  final OperatorChatActivity activity;
  final String conversationId;

  OperatorLoadRunnable(OperatorChatActivity activity, String conversationId) {
    this.activity = activity;
    this.conversationId = conversationId;
  }

  @Override
  public void run() {
    try {
      Answer answer = OperatorHelper.getAnswerForText(activity, conversationId);
      OperatorHelper.sendOperatorMessage(activity, answer.getLocalText());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
