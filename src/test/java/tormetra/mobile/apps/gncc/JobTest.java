package tormetra.mobile.apps.gncc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.net.URI;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.github.omadahealth.lollipin.lib.managers.LockManager;

import stubserver.StubServer;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Base of the job tests: the stand-in server runs on the port that {@code gncc.server} names, from the
 * first test until the test JVM exits, and is re-seeded before each test. Volley answers arrive on the
 * main looper, which {@link #waitFor} runs.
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
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        RealmUtils.setDeviceUniqueId(androidId);
        RealmUtils.setPhoneNumber(phone);
        RealmUtils.setFullName(name);
        RealmUtils.setLoggedIn(true);
        RealmUtils.setWelcomed(true);
        LockManager.getInstance().getAppLock().setPasscode(pin);
        RealmUtils.setPassCode(true);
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
