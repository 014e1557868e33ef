/*
 * First step of the config sync. It stores the store's current version code and name from the
 * fetched ParseConfig. It then queries the answers whether or not the fetch worked, so a failed
 * config fetch still leads to the answers load and the final broadcast.
 */
package io.newfaces.main;

import android.content.Context;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseQuery;

import io.newfaces.model.Answer;
import io.newfaces.util.PreferenceHelper;

/**
 * Stores the store's current version from the server's config, then loads the operator's answers.
 */
class ConfigSyncCallback implements ConfigCallback {
    final Context context;

    ConfigSyncCallback(Context context) {
        this.context = context;
    }

    @Override
    public void done(ParseConfig config, ParseException e) {
        if (e == null) {
            PreferenceHelper.putInt("keyPrefCurrentVersionCodePlayStore",
                    config.getInt("currentVersionCodePlayStore"), context);
            // The name falls back to an empty string when the config lacks it.
            PreferenceHelper.putString("keyPrefCurrentVersionNamePlayStore",
                    config.getString("currentVersionNamePlayStore", ""), context);
        } else {
            e.printStackTrace();
        }
        // The query returns at most 1000 answers.
        ParseQuery.getQuery(Answer.class).setLimit(1000).findInBackground(new AnswersSyncCallback(context));
    }
}
