/*
 * Takes the server time returned by a cloud function and stores the gap between server and device
 * clocks in preferences. A failure is only printed, which leaves any gap stored earlier in place.
 */
package io.newfaces.activity;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Date;
import java.util.Map;

import io.newfaces.util.DateUtils;
import io.newfaces.util.PreferenceHelper;

class ChatTimeSyncCallback implements FunctionCallback<Map<String, Object>> {
  final ChatActivity activity;

  ChatTimeSyncCallback(ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void done(Map<String, Object> result, ParseException e) {
    handleTimeResult(result, e);
  }

  public void handleTimeResult(Map<String, Object> result, ParseException e) {
    if (e == null) {
      // The result map is expected to hold a Date under "timestamp". The gap is measured against
      // the device clock when the reply arrives, so network delay is part of it.
      Date serverTime = (Date) result.get("timestamp");
      Date now = new Date();
      long timeDiff = DateUtils.millisBetween(serverTime, now);
      PreferenceHelper.putLong("keyPrefTimeDifferenceBetweenClientAndServerMs", timeDiff, activity);
    } else {
      e.printStackTrace();
    }
  }
}
