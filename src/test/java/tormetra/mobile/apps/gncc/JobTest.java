package tormetra.mobile.apps.gncc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.omadahealth.lollipin.lib.managers.LockManager;

import stubserver.StubServer;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Base of the job tests: the stand-in server runs on the port that {@code gncc.server} names, from the
 * first test until the test JVM exits, and is re-seeded before each test. Volley answers arrive on the
 * main looper, which {@link #waitFor} runs. {@link #alice} to {@link #frank} sign in the seed's members
 * (stubs/server/seed.txt) on their known devices.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(URI.create(System.getProperty("gncc.server", "http://127.0.0.1:8080/")).getPort());
        }
    }

    @Before
    public void reseed() {
        server.reset();
    }

    /**
     * Lets the requests that the test's screens still have in flight finish within the test, so that
     * no answer reaches the next test's main looper.
     */
    @After
    public void finishRequests() throws InterruptedException {
        do {
            waitFor("the app's requests in flight", () -> Thread.getAllStackTraces().values().stream()
                    .noneMatch(JobTest::sendingRequest));
            Thread.sleep(50);
        } while (!shadowOf(Looper.getMainLooper()).isIdle()
                || Thread.getAllStackTraces().values().stream().anyMatch(JobTest::sendingRequest));
    }

    /** A Volley network thread between taking a request and delivering its answer. */
    private static boolean sendingRequest(StackTraceElement[] stack) {
        return Arrays.stream(stack).filter(frame -> frame.getMethodName().equals("processRequest")
                && frame.getClassName().equals("com.android.volley.NetworkDispatcher")).count() > 1;
    }

    /**
     * Leaves the app as SignIn leaves it after a member signed in on this device: the device's
     * ANDROID_ID, and the phone, name, flags and lock passcode stored.
     */
    protected static void signedIn(String phone, String name, String pin, String androidId) {
        androidId(androidId);
        RealmUtils.setDeviceUniqueId(androidId);
        RealmUtils.setPhoneNumber(phone);
        RealmUtils.setFullName(name);
        RealmUtils.setLoggedIn(true);
        RealmUtils.setWelcomed(true);
        LockManager.getInstance().getAppLock().setPasscode(pin);
        RealmUtils.setPassCode(true);
    }

    /** No loan, limit 5000. */
    protected static void alice() {
        signedIn("260971000001", "Alice Banda", "1234", "a1ce000000000001");
    }

    /** Disbursed 4 Weeks LOAN of 2000, balance 1585; a paid 1 Day LOAN; a shopping advance unpaid. */
    protected static void brian() {
        signedIn("260971000002", "Brian Phiri", "2222", "b000000000000002");
    }

    /** 3 Months LOAN of 5000 and a shopping advance, both in review. */
    protected static void carol() {
        signedIn("260971000003", "Carol Mwale", "3333", "c000000000000003");
    }

    /** Limit 0: not prequalified; an approved shopping advance not yet disbursed. */
    protected static void david() {
        signedIn("260971000004", "David Zulu", "4444", "d000000000000004");
    }

    /** A shopping advance of 0. */
    protected static void esther() {
        signedIn("260971000005", "Esther Tembo", "5555", "e000000000000005");
    }

    /** Suspended. */
    protected static void frank() {
        signedIn("260971000006", "Frank Lungu", "6666", "f000000000000006");
    }

    /** This device's ANDROID_ID. */
    protected static void androidId(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Builds the activity the intent names, as the system would start it. */
    protected static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until from starts another screen, checks it is the expected one, and opens it from that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(waitForStart(from), expected);
    }

    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static void tap(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The latest dialog, which must be showing. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static void waitForNoProgress() {
        waitFor("the progress dialog to close", () -> !progressShowing());
    }

    protected static void assertNoProgress() {
        assertFalse("a progress dialog is still up", progressShowing());
    }

    /** A progress dialog still up over a screen that is still open. */
    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog instanceof ProgressDialog && dialog.isShowing()
                    && !(owner instanceof Activity && ((Activity) owner).isFinishing())) {
                return true;
            }
        }
        return false;
    }

    /** The app's preferences file. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("counterone", Context.MODE_PRIVATE);
    }

    /** Waits until the screen's web view has a page, and returns its HTML. */
    protected static String page(Activity activity, int webView) {
        WebView web = activity.findViewById(webView);
        waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with exactly this text. */
    protected static void waitForToast(String text) {
        waitFor("toast \"" + text + "\" (latest: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> ShadowToast.showedToast(text));
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("an activity started from " + activity.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
