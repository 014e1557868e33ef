package io.newfaces.activity;

import com.parse.ui.ParseLoginDispatchActivity;

/**
 * A special activity which dispatches directly to the correct activity
 * depending on whether the user is logged in or not.
 */
public class DispatchActivity extends ParseLoginDispatchActivity {

    /**
     * Logged-in users are sent to MainActivity. The Parse login UI handles everyone else.
     */
    @Override
    protected Class<?> getTargetClass() {
        return MainActivity.class;
    }

}
