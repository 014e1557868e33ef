// Stand-in for ParseUI's log-in screen (ParseUI is not served). It holds only what
// ParseLoginDispatchActivity needs: a plain username/password log-in and sign-up built in code.
package com.parse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * Username and password fields, "Log in" and "Sign up" buttons and an error line. On success the
 * result is RESULT_OK and the screen finishes; on failure the error's message is shown. Back
 * leaves with RESULT_CANCELED. The widgets carry the fixed ids below so tests can find them.
 */
public class ParseLoginActivity extends Activity {

    /**
     * These fixed numeric ids exist only in this stub; ParseUI's log-in screen takes its widget
     * ids from layout resources.
     */
    public static final int ID_USERNAME = 1;
    public static final int ID_PASSWORD = 2;
    public static final int ID_LOGIN = 3;
    public static final int ID_SIGNUP = 4;
    public static final int ID_ERROR = 5;

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private Button signupButton;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        usernameField = new EditText(this);
        usernameField.setId(ID_USERNAME);
        usernameField.setHint("Username");
        usernameField.setSingleLine(true);
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT);

        passwordField = new EditText(this);
        passwordField.setId(ID_PASSWORD);
        passwordField.setHint("Password");
        passwordField.setSingleLine(true);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        loginButton = new Button(this);
        loginButton.setId(ID_LOGIN);
        loginButton.setText("Log in");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });

        signupButton = new Button(this);
        signupButton.setId(ID_SIGNUP);
        signupButton.setText("Sign up");
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });

        errorView = new TextView(this);
        errorView.setId(ID_ERROR);

        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(usernameField, fill);
        root.addView(passwordField, fill);
        root.addView(loginButton, fill);
        root.addView(signupButton, fill);
        root.addView(errorView, fill);
        setContentView(root);
    }

    /**
     * Empty fields go straight to Parse here, unlike ParseUI's log-in form, which first asks for a
     * missing username or password.
     */
    private void logIn() {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null && user != null) {
                    succeed();
                } else {
                    fail(e);
                }
            }
        });
    }

    /**
     * Signs up straight from the log-in fields, unlike ParseUI, which opens a separate sign-up
     * form with password confirmation.
     */
    private void signUp() {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword(password);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    succeed();
                } else {
                    fail(e);
                }
            }
        });
    }

    private void succeed() {
        setResult(RESULT_OK);
        finish();
    }

    private void fail(ParseException e) {
        errorView.setText(e != null ? e.getMessage() : "Log-in failed.");
    }
}
