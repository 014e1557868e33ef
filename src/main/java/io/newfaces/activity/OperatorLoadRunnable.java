package io.newfaces.activity;

import io.newfaces.model.Answer;
import io.newfaces.operator.OperatorHelper;

/**
 * Picks an answer for the user's message text and sends it as an operator message.
 */
class OperatorLoadRunnable implements Runnable {
  final OperatorChatActivity activity;
  final String messageText;

  OperatorLoadRunnable(OperatorChatActivity activity, String messageText) {
    this.activity = activity;
    this.messageText = messageText;
  }

  @Override
  public void run() {
    try {
      Answer answer = OperatorHelper.getAnswerForText(activity, messageText);
      OperatorHelper.sendOperatorMessage(activity, answer.getLocalText());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
