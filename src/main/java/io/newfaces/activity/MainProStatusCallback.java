/*
 * Reports a failed pro status save with a long toast; a successful save stays silent.
 */
package io.newfaces.activity;

import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.newfaces.R;

class MainProStatusCallback implements SaveCallback {
  final MainActivity activity;

  MainProStatusCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void done(ParseException e) {
    if (e != null) {
      e.printStackTrace();
      // Showing the toast is wrapped so that an exception from it is printed rather than thrown
      // out of the save callback.
      try {
        Toast.makeText(activity, activity.getString(R.string.pro_status_error), Toast.LENGTH_LONG).show();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }
}
