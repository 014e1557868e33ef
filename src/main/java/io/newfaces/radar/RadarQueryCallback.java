/*
 * Handles the result of the "radarQuery" cloud call started by RadarFragment. Every result first
 * cancels the timeout countdown. A result without an exception hides the progress bar, stores the
 * refresh time that isRefreshDue reads, and branches on "resultCode". Code 1 parses "users" and
 * rebuilds the rows through the fragment, then may post the operator notification. Code 2 and a
 * thrown exception show the timeout view, which appears only while the list is empty. Any other
 * code changes nothing after the refresh time is stored.
 */
package io.newfaces.radar;

import android.os.Handler;
import android.view.View;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.newfaces.main.NewFacesApp;
import io.newfaces.model.Person;
import io.newfaces.util.AppLog;
import io.newfaces.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

class RadarQueryCallback implements FunctionCallback<Object> {

    final RadarFragment owner;

    RadarQueryCallback(RadarFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void done(Object o, ParseException e) {
        // The cloud result is treated as a map holding "resultCode" and, on success, "users" or
        // "errorMsg".
        handleResult((Map<String, Object>) o, e);
    }

    public void handleResult(Map<String, Object> object, ParseException e) {
        // Cancelled before anything else, so the countdown cannot show the timeout view after a
        // result.
        owner.cancelCountdown();

        if (e == null) {
            RadarFragment.progressBar.setVisibility(View.INVISIBLE);
            // Stored for code 1, code 2 and any other code alike, which delays the next non-forced
            // query.
            NewFacesApp.setLastRefreshRadar(NewFacesApp.getInstance(), new Date());
            switch ((Integer) object.get("resultCode")) {
                case 1://success

                    AppLog.log(RadarFragment.TAG, "Response Message: OK " + object);
                    // A success without "users" still rebuilds the list, leaving only the
                    // operator, share and empty rows.
                    if (object.containsKey("users")) {
                        String strArrayUsers = object.get("users").toString();
                        ArrayList<Person> parsedUsers = owner.parseUsers(strArrayUsers);
                        if (parsedUsers.size() == 0) {
                            owner.foundUsers = new ArrayList<Person>();
                            owner.fillAdapter();
                        } else {
                            owner.foundUsers = parsedUsers;
                            owner.fillAdapter();
                        }

                        // While this preference is true, it is cleared and the number of parsed
                        // users is sent once as an analytics event.
                        boolean isFirstStartup = PreferenceHelper.getBoolean("keyPrefCurrentlyStartedApp", false, NewFacesApp.getInstance());
                        if (isFirstStartup == true) {
                            PreferenceHelper.putBoolean("keyPrefCurrentlyStartedApp", false, NewFacesApp.getInstance());
                            NewFacesApp
                                    .getInstance()
                                    .sendEvent("stats",
                                            "number_radar_visibleusers_app_start",
                                            String.valueOf(parsedUsers.size()),
                                            null
                                    );
                        }
                    } else {
                        AppLog.log(RadarFragment.TAG, "Response Message: OK - No Users found");
                        owner.foundUsers = new ArrayList<Person>();
                        owner.fillAdapter();
                    }

                    // Until this user has had the operator message, an OperatorNotificationRunnable is
                    // posted one second later.
                    if (NewFacesApp.hasGotOperatorMessage(NewFacesApp.getInstance(),
                            ParseUser.getCurrentUser().getObjectId()) == false) {
                        new Handler().postDelayed(new OperatorNotificationRunnable(this), 1000);
                    }
                    break;
                case 2://failed, error, etc
                    RadarFragment.progressBar.setVisibility(View.INVISIBLE);
                    // The server's error text is only logged. Rows from an earlier success stay on
                    // screen.
                    Object msg = object.get("errorMsg");
                    AppLog.log(RadarFragment.TAG, "Error: Response Message: " + msg.toString());
                    try {
                        // Shows the timeout layout only if the list is empty.
                        owner.setTimeoutVisible(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A failed call is printed, and the same timeout rules as code 2 apply.
            e.printStackTrace();
            try {
                RadarFragment.progressBar.setVisibility(View.INVISIBLE);
                owner.setTimeoutVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
