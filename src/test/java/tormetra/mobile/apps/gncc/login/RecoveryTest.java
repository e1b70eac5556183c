/*
 * Opens the recovery dialog from SignIn's forgot-password link and checks its lookup by phone.
 * Three forms of a member's phone, with a leading 0, with +260 and with 260, each lead to
 * DeviceChange with that member's question. An unknown number is refused and SignIn restarts. Each
 * case starts its own SignIn, and openRecovery() clears SignIn's start-up dialog before opening
 * recovery.
 */
package tormetra.mobile.apps.gncc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.R;

/** Account recovery: "forgot password" on SignIn. */
public class RecoveryTest extends LoginJobTest {

    /** Each way of writing the phone finds the member; DeviceChange shows the phone as typed and the member's question. */
    @Test
    public void recoveryFillsDeviceChange() {
        device("9b9b9b9b9b9b9b01", Manifest.permission.READ_PHONE_STATE);
        String[][] cases = {
                {"0971000001", "Which town were you born in"},
                {"+260971000002", "What was the name of your first school"},
                {"260971000003", "What is your favourite food"}};
        for (String[] c : cases) {
            SignIn signIn = start(SignIn.class);
            Dialog recovery = openRecovery(signIn);
            // Only the first case also checks that proceeding with no phone is refused and leaves
            // the dialog open; repeating that check adds nothing.
            if (c == cases[0]) {
                recovery.findViewById(R.id.RecoverProceed).performClick();
                waitForToast("The phone number is required to proceed.");
                assertTrue(recovery.isShowing());
            }
            type(recovery, R.id.RecoveryPhone, c[0]);
            recovery.findViewById(R.id.RecoverProceed).performClick();
            DeviceChange change = follow(signIn, DeviceChange.class);
            assertTrue(signIn.isFinishing());
            assertNoProgress();
            // The phone stays exactly as typed, not converted to another form, which the 0 and
            // +260 cases show.
            assertEquals(c[0], ((TextView) change.findViewById(R.id.dvmpesano)).getText().toString());
            assertEquals(c[1], ((TextView) change.findViewById(R.id.edtdvmswali)).getText().toString());
        }
    }

    /** An unknown number is refused, and the sign-in screen starts afresh. */
    @Test
    public void unknownNumberIsRefused() {
        device("9b9b9b9b9b9b9b02", Manifest.permission.READ_PHONE_STATE);
        SignIn signIn = start(SignIn.class);
        Dialog recovery = openRecovery(signIn);
        type(recovery, R.id.RecoveryPhone, "0979999999");
        recovery.findViewById(R.id.RecoverProceed).performClick();
        waitForToast("Sorry but the phone number you entered does not exist in our system");
        // The refusal finishes this SignIn and starts a fresh one.
        assertEquals(SignIn.class.getName(), waitForStart(signIn).getComponent().getClassName());
        assertTrue(signIn.isFinishing());
    }

    private static Dialog openRecovery(SignIn signIn) {
        // SignIn shows a dialog as it starts; cancelling it first means the dialog after the click
        // is the recovery one.
        ShadowDialog.getLatestDialog().cancel();
        signIn.findViewById(R.id.tv_forgot_password).performClick();
        return shownDialog();
    }
}
