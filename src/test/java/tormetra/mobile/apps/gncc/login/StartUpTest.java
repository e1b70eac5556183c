/*
 * Exercises SignIn's start-up: the first-run welcome and its permission prompts, routing a stored
 * member to PoweredSignIn or Home, the EXIT extra, and the no-internet and update notices. Prompts
 * are answered through answerPermissions, with request code 1234 for start-up's phone-state prompt
 * and 9 for the set the welcome's OK button asks for. okAfterPhoneStateGranted() is the shared
 * first half of both welcome tests, and latestTitle() reads the title of the newest dialog. The
 * version test reloads the server from an edited copy of its seed, named through a system property
 * only for the length of the reset.
 */
package tormetra.mobile.apps.gncc.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.github.omadahealth.lollipin.lib.managers.LockManager;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/** Start-up routing and the first-run welcome. */
public class StartUpTest extends LoginJobTest {

    /**
     * The order must match the request's: assertArrayEquals compares position by position, and the
     * results passed to answerPermissions line up with the same positions.
     */
    private static final String[] ASKED = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /**
     * A new install shows the form and the welcome over it. Once the start-up's own phone-state
     * prompt is granted (the device check sends this unknown device to DeviceChange), OK asks for
     * the permissions; granted, the device ids are stored and SignIn starts again.
     */
    @Test
    public void newInstallWelcomesAndAsksPermissions() {
        device("0a0a0a0a0a0a0a01");
        SignIn signIn = start(SignIn.class);
        Dialog welcome = ShadowDialog.getLatestDialog();
        waitFor("start-up", () -> true);
        assertTrue(signIn.findViewById(R.id.edt_email).isShown());
        assertTrue(signIn.findViewById(R.id.btn_sign_in).isShown());
        // The form and the welcome are both visible at once, the welcome over the form.
        assertTrue(welcome.isShowing());
        assertNoProgress();
        okAfterPhoneStateGranted(signIn, welcome);

        assertArrayEquals(ASKED, answerPermissions(signIn, 9, GRANTED, GRANTED, GRANTED, GRANTED));
        // Both stored ids equal the ANDROID_ID given to device() above.
        assertEquals("0a0a0a0a0a0a0a01", RealmUtils.getDeviceId());
        assertEquals("0a0a0a0a0a0a0a01", RealmUtils.getDeviceUniqueId());
        // With all four granted, SignIn starts itself again.
        assertEquals(SignIn.class.getName(), waitForStart(signIn).getComponent().getClassName());
    }

    /** Denying one of the permissions that OK asks for ends the task. */
    @Test
    public void deniedPermissionsEndTheTask() {
        device("0a0a0a0a0a0a0a02");
        SignIn signIn = start(SignIn.class);
        okAfterPhoneStateGranted(signIn, ShadowDialog.getLatestDialog());
        // Denying only the last entry, GET_ACCOUNTS in ASKED's order, is enough: the task ends and
        // no screen starts.
        answerPermissions(signIn, 9, GRANTED, GRANTED, GRANTED, PackageManager.PERMISSION_DENIED);
        assertTrue(signIn.isFinishing());
        assertNull(started(signIn));
    }

    /**
     * Grants start-up's phone-state prompt and checks that the device check sent this new device
     * to DeviceChange. It then presses the welcome's OK, which must close the welcome; callers
     * then answer the request that OK raised.
     */
    private static void okAfterPhoneStateGranted(SignIn signIn, Dialog welcome) {
        answerPermissions(signIn, 1234, GRANTED);
        assertEquals(DeviceChange.class.getName(), waitForStart(signIn).getComponent().getClassName());
        welcome.findViewById(R.id.OkBn).performClick();
        assertFalse(welcome.isShowing());
    }

    /**
     * A stored member without a PIN goes through the device check (which stores the member's
     * rates) and the version check to PoweredSignIn, where the member signs in.
     */
    @Test
    public void knownMemberWithoutPinSignsInThroughPoweredSignIn() {
        // READ_PHONE_STATE is granted here, so no answerPermissions call is needed before the
        // routing is checked.
        device("a1ce000000000001", Manifest.permission.READ_PHONE_STATE);
        RealmUtils.setPhoneNumber("260971000001");
        SignIn signIn = start(SignIn.class);
        PoweredSignIn powered = follow(signIn, PoweredSignIn.class);
        assertTrue(signIn.isFinishing());
        assertNoProgress();
        // Profile and rates are compared as strings, so their exact text, such as 0.10, must
        // match.
        assertEquals("GNC0001", RealmUtils.getFbProfile());
        assertEquals("0.10", RealmUtils.getCashAdvanceInterestRate());
        assertEquals("0.02", RealmUtils.getCashAdvanceAdminFee());
        assertEquals("0.05", RealmUtils.getShoppingAdvanceInterestRate());
        assertEquals("0.01", RealmUtils.getShoppingAdvanceAdminFee());

        powered.findViewById(R.id.powered_sign_in).performClick();
        // As on SignIn, missing fields are reported one at a time as field errors, phone first.
        assertEquals("Enter your phone number", ((TextView) powered.findViewById(R.id.powered_phone)).getError());
        type(powered, R.id.powered_phone, "0971000001");
        powered.findViewById(R.id.powered_sign_in).performClick();
        assertEquals("Enter your account pin", ((TextView) powered.findViewById(R.id.powered_pin)).getError());
        type(powered, R.id.powered_pin, "4321");
        powered.findViewById(R.id.powered_sign_in).performClick();
        waitForToast("Sign in failed. Please ensure you have entered the correct details and try again");
        assertNoProgress();
        assertFalse(RealmUtils.isPassCodeSet());

        type(powered, R.id.powered_pin, "1234");
        powered.findViewById(R.id.powered_sign_in).performClick();
        follow(powered, Home.class);
        assertEquals("260971000001", RealmUtils.getPhoneNumber());
        assertEquals("Alice Banda", RealmUtils.getFullName());
        assertFalse(RealmUtils.loggedOut());
        assertTrue(RealmUtils.isPassCodeSet());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("1234"));
        assertNoProgress();
    }

    /** With a PIN set and logged in, start-up goes straight to Home. */
    @Test
    public void pinSetAndLoggedInGoesHome() {
        device("a1ce000000000001", Manifest.permission.READ_PHONE_STATE);
        alice();
        SignIn signIn = start(SignIn.class);
        follow(signIn, Home.class);
        assertTrue(signIn.isFinishing());
    }

    /** Started with the exit extra, SignIn only closes: no lookup and no routing follow. */
    @Test
    public void exitExtraOnlyCloses() throws Exception {
        device("a1ce000000000001", Manifest.permission.READ_PHONE_STATE);
        alice();
        SignIn signIn = open(new Intent(RuntimeEnvironment.getApplication(), SignIn.class).putExtra("EXIT", true), SignIn.class);
        // Pending requests are let finish first, so the checks cover late answers too, not only
        // the moment after start.
        finishRequests();
        assertTrue(signIn.isFinishing());
        assertNull(started(signIn));
    }

    /** Phone state granted while the start-up's lookup is on: once the device checks answer, no progress is up. */
    @Test
    public void phoneStateGrantedDuringStartUpLeavesNoProgress() throws Exception {
        device("7c7c7c7c7c7c7c02");
        RealmUtils.setPhoneNumber("260971000001");
        // Only create() runs, not setup(), so the permission answer arrives while start-up's
        // lookup is still pending.
        SignIn signIn = Robolectric.buildActivity(SignIn.class).create().get();
        answerPermissions(signIn, 1234, GRANTED);
        assertEquals(DeviceChange.class.getName(), waitForStart(signIn).getComponent().getClassName());
        finishRequests();
        assertNoProgress();
    }

    /** Without a connection start-up shows the no-internet notice; a refused app version, the update notice. */
    @Test
    public void noConnectionAndOldVersion() throws Exception {
        device("a1ce000000000001", Manifest.permission.READ_PHONE_STATE);
        RealmUtils.setPhoneNumber("260971000001");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored for the second half of this test.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network reads as no connection to the app.
        shadowOf(network).setActiveNetworkInfo(null);
        start(SignIn.class);
        waitFor("the no-internet notice", () -> "No internet connection".equals(latestTitle()));
        assertNoProgress();

        shadowOf(network).setActiveNetworkInfo(connected);
        Path seed = Files.createTempFile("seed", ".txt");
        seed.toFile().deleteOnExit();
        // The server is reloaded from a copy of its seed with one version entry changed, so the
        // app's version is refused.
        Files.writeString(seed, Files.readString(Path.of("stubs/server/seed.txt")).replace("version|20", "version|21"));
        System.setProperty("gncc.seed", seed.toString());
        try {
            server.reset();
        } finally {
            // The property is cleared in finally, so later resets read the usual seed even if this
            // reset fails.
            System.clearProperty("gncc.seed");
        }
        SignIn signIn = start(SignIn.class);
        waitFor("the update notice", () -> "Update required".equals(latestTitle()));
        // The update notice leaves SignIn without starting another screen.
        assertNull(started(signIn));
    }

    /**
     * Returns null when there is no dialog or the dialog has no alertTitle view, so waitFor
     * conditions that call equals on a literal stay false instead of throwing.
     */
    private static String latestTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }
}
