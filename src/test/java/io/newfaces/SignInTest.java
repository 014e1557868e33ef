/*
 * Checks the Parse log-in flow that DispatchActivity opens. logIn builds the log-in screen from
 * the intent the dispatch screen started, fills in the name and password, and presses a button.
 * One test signs up, hands the OK result back to the dispatch screen and expects MainActivity
 * next, then logs out and logs in again with the same name. The other expects a wrong password to
 * show an error containing "invalid" while the screen stays open.
 */
package io.newfaces;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ui.ParseLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.newfaces.activity.DispatchActivity;
import io.newfaces.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    /** Fills in the log-in screen the dispatch screen opens and presses the given button. */
    private static ParseLoginActivity logIn(Intent loginIntent, String username, String password, int button) {
        // setup() runs the full lifecycle, so the form's views exist before they are filled in.
        ParseLoginActivity login = Robolectric.buildActivity(ParseLoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(ParseLoginActivity.ID_USERNAME)).setText(username);
        ((EditText) login.findViewById(ParseLoginActivity.ID_PASSWORD)).setText(password);
        login.findViewById(button).performClick();
        return login;
    }

    @Test
    public void signUpThenLogInLeadToTheMainScreen() throws Exception {
        // The nanoTime suffix keeps the name unique on the shared server, so the sign-up cannot
        // clash with an earlier run.
        String username = "Lena" + System.nanoTime();
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent loginIntent = shadowOf(dispatch).getNextStartedActivity();
        ParseLoginActivity signup = logIn(loginIntent, username, "secret", ParseLoginActivity.ID_SIGNUP);
        waitUntil(signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        // The result is handed back by hand because the log-in screen runs as its own controller;
        // only then does the dispatch screen go on to MainActivity.
        shadowOf(dispatch).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());

        // Logged out so the new dispatch screen opens the log-in form again rather than the main
        // screen.
        ParseUser.logOut();
        DispatchActivity again = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        ParseLoginActivity login = logIn(shadowOf(again).getNextStartedActivity(), username, "secret", ParseLoginActivity.ID_LOGIN);
        waitUntil(login::isFinishing);
        assertEquals(username, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        String username = signUp("Tom").getUsername();
        ParseUser.logOut();
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        ParseLoginActivity login = logIn(shadowOf(dispatch).getNextStartedActivity(), username, "wrong", ParseLoginActivity.ID_LOGIN);
        TextView error = (TextView) login.findViewById(ParseLoginActivity.ID_ERROR);
        // The error appears only after the server answers, so the test polls for text.
        waitUntil(() -> error.getText().length() > 0);
        assertTrue(error.getText().toString().toLowerCase().contains("invalid"));
        assertTrue(!login.isFinishing());
    }
}
