/*
 * Wraps the callback owner's showOperatorNotification call so it can be posted as a Runnable.
 */
package io.newfaces.radar;

class OperatorNotificationRunnable implements Runnable {
   final RadarQueryCallback callback;

   OperatorNotificationRunnable(RadarQueryCallback callback) {
      this.callback = callback;
   }

   public void run() {
      callback.owner.showOperatorNotification();
   }
}
