/*
 * Covers SignUp reached from two SignIn links, tv_register and sign09. A full form with the name
 * left out is stopped by a field error. Once the name is filled, the account is created, SignUp
 * returns to SignIn, and the same phone and PIN sign in to Home. A phone already registered, given
 * in +260 form, is refused with the server's message, and SignUp neither finishes nor starts
 * another screen.
 */
package tormetra.mobile.apps.gncc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/** Sign up. */
public class SignUpTest extends LoginJobTest {

    /** A new member registers from the form's register link, then signs in with those details. */
    @Test
    public void newMemberSignsUpThenSignsIn() {
        device("9a9a9a9a9a9a9a01", Manifest.permission.READ_PHONE_STATE);
        SignIn signIn = start(SignIn.class);
        ShadowDialog.getLatestDialog().cancel();
        signIn.findViewById(R.id.tv_register).performClick();
        SignUp signUp = follow(signIn, SignUp.class);

        type(signUp, R.id.signup_phone, "0977123456");
        type(signUp, R.id.signup_idno, "777777/77/1");
        type(signUp, R.id.signup_email, "grace@example.com");
        type(signUp, R.id.signup_pin, "4321");
        signUp.findViewById(R.id.signup_submit).performClick();
        // Only the name is left empty, so its error alone stops the submit and no progress is left
        // up.
        assertEquals("Enter your name", ((TextView) signUp.findViewById(R.id.signup_name)).getError());
        assertNoProgress();

        type(signUp, R.id.signup_name, "Grace Mumba");
        signUp.findViewById(R.id.signup_submit).performClick();
        waitForToast("Your account has been created. Sign in to continue.");
        SignIn again = follow(signUp, SignIn.class);
        assertNoProgress();

        // The SignIn that SignUp returns to shows its start-up dialog again, so it is cancelled
        // before typing.
        ShadowDialog.getLatestDialog().cancel();
        type(again, R.id.edt_email, "0977123456");
        type(again, R.id.edt_password, "4321");
        again.findViewById(R.id.btn_sign_in).performClick();
        follow(again, Home.class);
        // The phone typed with a leading 0 is stored with 260 in place of the 0.
        assertEquals("260977123456", RealmUtils.getPhoneNumber());
        assertEquals("Grace Mumba", RealmUtils.getFullName());
    }

    /** From the "no account" link: a phone that already has an account is refused with the server's reason. */
    @Test
    public void takenPhoneIsRefused() {
        device("9a9a9a9a9a9a9a02", Manifest.permission.READ_PHONE_STATE);
        SignIn signIn = start(SignIn.class);
        ShadowDialog.getLatestDialog().cancel();
        signIn.findViewById(R.id.sign09).performClick();
        SignUp signUp = follow(signIn, SignUp.class);
        type(signUp, R.id.signup_name, "Alice Other");
        // The +260 form of an existing member's phone still counts as taken.
        type(signUp, R.id.signup_phone, "+260971000001");
        type(signUp, R.id.signup_idno, "888888/88/1");
        type(signUp, R.id.signup_email, "other@example.com");
        type(signUp, R.id.signup_pin, "1111");
        signUp.findViewById(R.id.signup_submit).performClick();
        waitForToast("An account with this phone number already exists.");
        assertNoProgress();
        assertFalse(signUp.isFinishing());
        // started() giving null means SignUp launched no other screen after the refusal.
        assertNull(started(signUp));
    }
}
