package tormetra.mobile.apps.gncc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import tormetra.mobile.apps.gncc.JobTest;

/** What the sign-in jobs' tests share: this device's id and grants, permission answers, typing and clicks. */
public abstract class LoginJobTest extends JobTest {
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** This device's ANDROID_ID, and the grants the user has given so far. */
    protected static void device(String androidId, String... granted) {
        androidId(androidId);
        // Normal permissions are granted at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
    }

    /**
     * Answers the screen's pending permission request as the user does in the system's dialog,
     * with a result per requested permission; returns the permissions it asked for.
     */
    protected static String[] answerPermissions(Activity screen, int requestCode, int... results) {
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
        }
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        return names;
    }

    protected static EditText type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        return field;
    }

    protected static EditText type(Dialog dialog, int id, String text) {
        EditText field = dialog.findViewById(id);
        field.setText(text);
        return field;
    }

    /** Types a PIN on the lock screen's keys. */
    protected static void enter(Activity lock, String pin) {
        for (char digit : pin.toCharArray()) {
            lock.getWindow().getDecorView().findViewWithTag("pin_key_" + digit).performClick();
        }
    }

    /** Clicks the view that shows this text, e.g. a button with only android:onClick. */
    protected static void click(Activity screen, int text) {
        View view = withText(screen.getWindow().getDecorView(), screen.getString(text));
        assertNotNull(screen.getString(text), view);
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
