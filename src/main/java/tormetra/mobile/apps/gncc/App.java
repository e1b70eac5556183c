package tormetra.mobile.apps.gncc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import tormetra.mobile.apps.gncc.login.CustomPinActivity;

/**
 * The application (named in the manifest). It sets up the default Realm, enables the PIN lock
 * screen, and holds the shared toast and error helpers.
 */
public class App extends Application {

    public static final String TAG = App.class.getSimpleName();

    /**
     * Grid spacing in pixels, read from R.dimen.grid_space when the application starts.
     */
    public static int space;

    /**
     * The application context. requestQueue() reaches the App instance through it, so the one
     * queue serves every request, from screens and from StorageController alike.
     */
    static Context context;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // RealmUtils opens Realm.getDefaultInstance(), which needs this default configuration.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());

        // SignIn stores the PIN through getAppLock(), which exists only once the lock is enabled.
        LockManager.getInstance().enableAppLock(this, CustomPinActivity.class);

        space = getResources().getDimensionPixelSize(R.dimen.grid_space);
    }

    /**
     * The app's one request queue, started on first use, so that its dispatcher threads serve every
     * screen's requests instead of each request starting its own.
     */
    public static RequestQueue requestQueue() {
        App app = (App) context;
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    /**
     * Sends a request on the app's queue, uncached, with a 50 s timeout and the given number of
     * retries.
     */
    public static void send(Request<?> request, int retries) {
        RequestQueue queue = requestQueue();
        queue.getCache().clear();
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, retries, 1.0f));
        queue.add(request);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    public static void failed(Activity activity) {
        showToast(activity, "Request failed. Kindly check your internet connection and try again.");
    }

    /**
     * Shows the same message as failed(Activity); with finish true the screen closes after it.
     */
    public static void failed(Activity activity, boolean finish) {
        failed(activity);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Shows the error's message (callers put the server's reply there), or a generic text when
     * the error carries none, e.g. a timeout.
     */
    public static void error(Exception error, Activity activity) {
        String message = error.getMessage();
        if (message == null || message.trim().isEmpty()) {
            message = "An error occurred, please try again later.";
        }
        showToast(activity, message);
    }

    /**
     * Logs the error only; the user sees nothing from it.
     */
    public static void postError(VolleyError error) {
        int status = error.networkResponse != null ? error.networkResponse.statusCode : -1;
        Log.e(TAG, "postError: status " + status + ", " + error, error);
    }
}
