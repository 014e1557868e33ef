/*
 * Stores the gap between server and device clocks under the same preference key as the chat
 * screen's time sync, so the most recent result from either screen wins.
 */
package io.newfaces.activity;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Date;
import java.util.Map;

import io.newfaces.util.DateUtils;
import io.newfaces.util.PreferenceHelper;

class MainTimeSyncCallback implements FunctionCallback<Map<String, Object>> {
  final MainActivity activity;

  MainTimeSyncCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void done(Map<String, Object> result, ParseException e) {
    handleTimeResult(result, e);
  }

  public void handleTimeResult(Map<String, Object> result, ParseException e) {
    if (e == null) {
      // As in the chat version, the gap is taken against the device clock when the reply arrives,
      // and a failure leaves the stored gap as it was.
      Date serverTime = (Date) result.get("timestamp");
      Date now = new Date();
      long timeDiff = DateUtils.millisBetween(serverTime, now);
      PreferenceHelper.putLong("keyPrefTimeDifferenceBetweenClientAndServerMs", timeDiff, activity.getApplicationContext());
    } else {
      e.printStackTrace();
    }
  }
}
