/*
 * Handles fetching the first user location. A found object has its owner ACL set and a null result
 * is ignored; an error retries after one second through MainFetchRetryRunnable until retryCount
 * reaches 10.
 */
package io.newfaces.activity;

import android.os.Handler;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

class MainFetchCallback implements GetCallback<ParseObject> {
  final MainActivity activity;
  final int retryCount;

  MainFetchCallback(MainActivity activity, int retryCount) {
    this.activity = activity;
    this.retryCount = retryCount;
  }

  @Override
  public void done(ParseObject object, ParseException e) {
    if (e == null) {
      if (object != null) {
        activity.setOwnerAcl(object);
      }
    } else if (retryCount < 10) {
      // try again after one second
      new Handler().postDelayed(new MainFetchRetryRunnable(this), 1000);
    } else {
      // After the last retry the error is only printed, and the ACL stays unset.
      e.printStackTrace();
    }
  }
}
