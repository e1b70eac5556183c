/*
 * Starts the app's launcher activity under Robolectric, as named by the package manager's launch
 * intent, and prints the first screen's title and each visible text, or hint in parentheses,
 * walking the view tree depth first. Any dialog still showing on top is printed the same way. The
 * only assertion is that the screen's decor view is shown.
 */
package tormetra.mobile.apps.gncc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone would: the manifest's launcher activity, with App as its Application, against
 * the stand-in server; prints what its first screen shows. Run it with the README's start command.
 */
public class StartApp extends JobTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; its component class name is
        // loaded by reflection, so the test starts whatever activity the manifest names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The condition is true at once, so this runs the main looper through a single idle pass,
        // delivering what the first screen posted during setup.
        waitFor("the first screen", () -> true);
        System.out.println("== " + context.getClass().getSimpleName() + " started "
                + launcher.getSimpleName() + ": \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top:");
            print(dialog.getWindow().getDecorView());
        }
        assertTrue(activity.getWindow().getDecorView().isShown());
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint: an empty field with a hint prints the hint in parentheses, and
            // a view with neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
