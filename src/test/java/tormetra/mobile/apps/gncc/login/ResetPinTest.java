/*
 * Reaches ResetPin from three places and checks where each reset returns: the lock screen's forgot
 * key leads back to Home, DeviceChange's forgot-PIN button back to DeviceChange, and BorrowLoan's
 * PIN dialog back to BorrowLoan. Each reset needs the code the server object recorded for the
 * member's phone, which sentCode() waits for and then reads. wrong() turns that code into one that
 * differs in its first digit, so the refusal path can be hit.
 */
package tormetra.mobile.apps.gncc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.loans.BorrowLoan;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/** Forgot PIN -> reset code -> ResetPin, from the lock screen, DeviceChange and a PIN dialog. */
public class ResetPinTest extends LoginJobTest {

    /** From the lock screen: a wrong code is refused, the right one sets the new PIN, which then unlocks. */
    @Test
    public void forgotPinOnLockScreen() {
        alice();
        RealmUtils.setLoggedIn(false);
        CustomPinActivity lock = start(CustomPinActivity.class);
        lock.getWindow().getDecorView().findViewWithTag("pin_forgot").performClick();
        ResetPin reset = follow(lock, ResetPin.class);
        String code = sentCode("260971000001");

        reset.findViewById(R.id.reset_submit).performClick();
        // An empty code is caught on the field itself, with an error rather than a toast.
        assertEquals("Enter the code sent to you by SMS", ((TextView) reset.findViewById(R.id.reset_code)).getError());
        type(reset, R.id.reset_code, wrong(code));
        type(reset, R.id.reset_pin, "9876");
        reset.findViewById(R.id.reset_submit).performClick();
        waitForToast("The code you entered is not correct.");
        assertNoProgress();
        assertFalse(reset.isFinishing());

        // The PIN field still holds 9876 from the refused try, so only the code is retyped.
        type(reset, R.id.reset_code, code);
        reset.findViewById(R.id.reset_submit).performClick();
        waitForToast("Your pin has been reset.");
        follow(reset, Home.class);

        CustomPinActivity unlock = start(CustomPinActivity.class);
        enter(unlock, "9876");
        follow(unlock, Home.class);
        assertFalse(RealmUtils.loggedOut());
    }

    /** From DeviceChange on a new device: the code goes to the number typed there, and the new PIN verifies the device. */
    @Test
    public void forgotPinOnDeviceChange() {
        device("7d7d7d7d7d7d7d01");
        SignIn signIn = start(SignIn.class);
        ShadowDialog.getLatestDialog().cancel();
        // With READ_PHONE_STATE not granted by device(), SignIn asks for it under request code
        // 1234; granting it lets the device check send this new device to DeviceChange.
        answerPermissions(signIn, 1234, PackageManager.PERMISSION_GRANTED);
        DeviceChange change = follow(signIn, DeviceChange.class);

        // The phone is typed with a leading 0, yet the code is awaited under its 260 form, so the
        // screen converts the number before asking for a code.
        type(change, R.id.dvmpesano, "0971000003");
        click(change, R.string.forgot_pin);
        waitForToast("Kindly enter your Phone Number and ID Number first!!.");
        type(change, R.id.edtdvidnum, "333333/33/1");
        click(change, R.string.forgot_pin);
        ResetPin reset = follow(change, ResetPin.class);
        type(reset, R.id.reset_code, sentCode("260971000003"));
        type(reset, R.id.reset_pin, "3456");
        reset.findViewById(R.id.reset_submit).performClick();
        waitForToast("Your pin has been reset.");

        DeviceChange back = follow(reset, DeviceChange.class);
        // Back from the reset, DeviceChange still shows the phone as it was typed before.
        assertEquals("0971000003", ((TextView) back.findViewById(R.id.dvmpesano)).getText().toString());
        type(back, R.id.edtdvpin, "3456");
        type(back, R.id.edtdvsurname, "Mwale");
        type(back, R.id.edtdvfname, "Carol");
        type(back, R.id.edtdvidnum, "333333/33/1");
        type(back, R.id.edtdvemail, "carol@example.com");
        type(back, R.id.edtdvmjibu, "Nshima");
        click(back, R.string.verify);
        waitForToast("Success");
    }

    /** From the PIN dialog before borrowing: after the reset the member is back on BorrowLoan. */
    @Test
    public void forgotPinInPinDialog() {
        alice();
        BorrowLoan borrow = start(BorrowLoan.class);
        borrow.findViewById(R.id.BorrowBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forgotPin).performClick();
        ResetPin reset = follow(borrow, ResetPin.class);
        // BorrowLoan finishes on the way to ResetPin, so the BorrowLoan reached after the reset is
        // a new one.
        assertTrue(borrow.isFinishing());
        type(reset, R.id.reset_code, sentCode("260971000001"));
        type(reset, R.id.reset_pin, "5678");
        reset.findViewById(R.id.reset_submit).performClick();
        waitForToast("Your pin has been reset.");
        follow(reset, BorrowLoan.class);
    }

    private static String sentCode(String phone) {
        waitFor("a reset code for " + phone, () -> server.lastResetCode(phone) != null);
        return server.lastResetCode(phone);
    }

    /**
     * Swaps the first digit for 0 when it is 9 and for 9 otherwise, so the result always differs:
     * 9123 gives 0123 and 4567 gives 9567.
     */
    private static String wrong(String code) {
        return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
    }
}
