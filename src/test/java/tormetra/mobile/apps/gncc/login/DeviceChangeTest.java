/*
 * Takes an unrecognised device through DeviceChange. With a stored phone and a new ANDROID_ID,
 * SignIn shows a changed-details toast and moves to DeviceChange. Its verify button is then tried
 * with empty fields, with a wrong answer and with matching details. After the accepted verify,
 * DeviceChange starts SignIn again, which now goes on to PoweredSignIn, so the device passes the
 * check.
 */
package tormetra.mobile.apps.gncc.login;

import android.Manifest;

import org.junit.Test;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/** New device: the device check sends a changed device to DeviceChange, which registers it. */
public class DeviceChangeTest extends LoginJobTest {

    @Test
    public void changedDeviceIsVerifiedAndThenPassesTheDeviceCheck() {
        device("7c7c7c7c7c7c7c01", Manifest.permission.READ_PHONE_STATE);
        RealmUtils.setPhoneNumber("260971000001");
        SignIn signIn = start(SignIn.class);
        waitForToast("Seems your details changed. Kindly verify your details ");
        DeviceChange change = follow(signIn, DeviceChange.class);
        assertNoProgress();

        click(change, R.string.verify);
        waitForToast("Kindly fill all fields");
        type(change, R.id.dvmpesano, "260971000001");
        type(change, R.id.edtdvpin, "1234");
        type(change, R.id.edtdvsurname, "Banda");
        type(change, R.id.edtdvfname, "Alice");
        type(change, R.id.edtdvidnum, "111111/11/1");
        type(change, R.id.edtdvemail, "alice@example.com");
        type(change, R.id.edtdvmjibu, "Lusaka");
        click(change, R.string.verify);
        waitForToast("The details you entered do not match our records.");
        assertNoProgress();

        // Only the answer field changes between the refused and accepted tries, so that answer
        // alone decides the outcome.
        type(change, R.id.edtdvmjibu, "Ndola");
        click(change, R.string.verify);
        waitForToast("Success");
        SignIn next = follow(change, SignIn.class);
        follow(next, PoweredSignIn.class);
    }
}
