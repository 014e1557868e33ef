// Stand-in for a small app-rating prompt library (not served). It holds only the members the app
// calls: appLaunched(Context, int, int, int, int) and rateNow(Context).
package rating.app.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and remembers the first launch in its own preferences ("apprater"). Once both
 * the day and the launch threshold are reached it asks for a rating: "Rate" opens the store page
 * and never asks again, "Later" starts counting again towards the remind thresholds, "No thanks"
 * never asks again. The dialog is only shown for an Activity context that is not finishing.
 */
public final class AppRater {

    static final String PREFS = "apprater";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_FIRST_LAUNCH = "first_launch";
    static final String KEY_REMIND = "remind";
    static final String KEY_DONT_SHOW = "dont_show_again";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private AppRater() {
    }

    /**
     * Call once per app launch.
     *
     * @param daysUntilPrompt     days after the first launch before the first prompt
     * @param launchesUntilPrompt launches before the first prompt
     * @param daysUntilRemind     days after "Later" before asking again
     * @param launchesUntilRemind launches after "Later" before asking again
     */
    public static void appLaunched(Context context, int daysUntilPrompt, int launchesUntilPrompt,
                                   int daysUntilRemind, int launchesUntilRemind) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        prefs.edit()
                .putLong(KEY_LAUNCH_COUNT, launchCount)
                .putLong(KEY_FIRST_LAUNCH, firstLaunch)
                .apply();

        boolean remind = prefs.getBoolean(KEY_REMIND, false);
        int days = remind ? daysUntilRemind : daysUntilPrompt;
        int launches = remind ? launchesUntilRemind : launchesUntilPrompt;

        if (launchCount >= launches && now >= firstLaunch + days * DAY_MS) {
            showRateDialog(context, prefs);
        }
    }

    /** Opens the app's store page: the market app if there is one, else the web page. */
    public static void rateNow(Context context) {
        String pkg = context.getPackageName();
        try {
            context.startActivity(viewIntent(context, "market://details?id=" + pkg));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(context,
                    "https://play.google.com/store/apps/details?id=" + pkg));
        }
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        rateNow(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit()
                                .putBoolean(KEY_REMIND, true)
                                .putLong(KEY_LAUNCH_COUNT, 0)
                                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                                .apply();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                    }
                })
                .show();
    }
}
