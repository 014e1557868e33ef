/*
 * Runnable that makes the operator chat activity save its client-to-server time difference.
 */
package io.newfaces.activity;

class ResumeChatRunnable implements Runnable {

	ResumeChatRunnable(OperatorChatActivity activity) {
		this.activity = activity;
	}
	
	final OperatorChatActivity activity;

	@Override
	public void run() {
		activity.saveServerTimeDifference();
	}
}
