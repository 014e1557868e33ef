// Stand-in for ParseUI's ParseLoginDispatchActivity (ParseUI is not served). It holds only the
// members the app calls: subclasses name the screen for logged-in users in getTargetClass().
package com.parse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseUser;

/**
 * Sends a logged-in user straight to {@link #getTargetClass()}; anyone else first goes through
 * {@link ParseLoginActivity}. If the log-in screen is left without logging in, this screen
 * finishes too.
 */
public abstract class ParseLoginDispatchActivity extends Activity {

    /** Request code used for the log-in screen. */
    public static final int LOGIN_REQUEST = 0x1a77;

    /** The activity a logged-in user is sent to. */
    protected abstract Class<?> getTargetClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the log-in screen (if any) is still up and will report back.
        if (savedInstanceState == null) {
            dispatch();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != LOGIN_REQUEST) {
            return;
        }
        if (resultCode == RESULT_OK && ParseUser.getCurrentUser() != null) {
            startTarget();
        } else {
            // Cancelled (or no user after all): leave.
            finish();
        }
    }

    private void dispatch() {
        if (ParseUser.getCurrentUser() != null) {
            startTarget();
        } else {
            startActivityForResult(new Intent(this, ParseLoginActivity.class), LOGIN_REQUEST);
        }
    }

    private void startTarget() {
        startActivity(new Intent(this, getTargetClass()));
        finish();
    }
}
