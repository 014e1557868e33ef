/*
 * Starts the app's launcher activity under Robolectric and dumps the visible text of its view tree
 * to standard output. start asks the package manager for the launch intent, loads the class its
 * component names, and runs the activity through setup. It then drains the main looper and hands
 * the decor view to print, which walks the tree depth first.
 */
package io.newfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the program: starts the launcher activity the manifest names and
 * prints what its screen shows. Run with `mvn -B test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the class the manifest names is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains messages posted during setup so that views filled in asynchronously are present
        // before the tree is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + launcher.getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden view ends the walk for its whole subtree, so no descendant of a GONE or
        // INVISIBLE view is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews, and subclasses such as Button, print nothing; each level of depth adds
        // two spaces of indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
