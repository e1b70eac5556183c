/*
 * Walks SignIn's form from empty fields through a refused PIN to a successful sign-in, on a device
 * whose phone-state grant is already given. Missing fields are reported one at a time as field
 * errors, phone first and then PIN. A wrong PIN gives a toast and leaves no passcode set. The
 * accepted sign-in must finish SignIn and reach Home. It must also store the member's phone, full
 * name, welcomed and logged-in state, and a passcode equal to the PIN.
 */
package tormetra.mobile.apps.gncc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.github.omadahealth.lollipin.lib.managers.LockManager;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/** Sign in on SignIn's form. */
public class SignInTest extends LoginJobTest {

    @Test
    public void memberSignsInWithPhoneAndPin() {
        device("b000000000000002", Manifest.permission.READ_PHONE_STATE);
        SignIn signIn = start(SignIn.class);
        // SignIn opens a dialog on start; cancelling it clears the way to the form.
        ShadowDialog.getLatestDialog().cancel();

        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Enter your phone number", ((TextView) signIn.findViewById(R.id.edt_email)).getError());
        type(signIn, R.id.edt_email, "260971000002");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Enter your account pin", ((TextView) signIn.findViewById(R.id.edt_password)).getError());
        type(signIn, R.id.edt_password, "2223");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        waitForToast("Sign in failed. Please ensure you have entered the correct details and try again");
        assertNoProgress();
        assertFalse(RealmUtils.isPassCodeSet());

        type(signIn, R.id.edt_password, "2222");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        follow(signIn, Home.class);
        assertTrue(signIn.isFinishing());
        assertNoProgress();
        assertEquals("260971000002", RealmUtils.getPhoneNumber());
        assertEquals("Brian Phiri", RealmUtils.getFullName());
        assertFalse(RealmUtils.loggedOut());
        assertTrue(RealmUtils.welcomed());
        assertTrue(RealmUtils.isPassCodeSet());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("2222"));
    }
}
