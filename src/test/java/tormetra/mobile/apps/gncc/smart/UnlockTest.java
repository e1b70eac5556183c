package tormetra.mobile.apps.gncc.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.login.CustomPinActivity;
import tormetra.mobile.apps.gncc.login.LoginJobTest;
import tormetra.mobile.apps.gncc.login.SignIn;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/** Unlock: logged out with a PIN set, start-up opens selector, which opens the PIN screen. */
public class UnlockTest extends LoginJobTest {

    @Test
    public void unlockWithPin() {
        device("b000000000000002", Manifest.permission.READ_PHONE_STATE);
        brian();
        RealmUtils.setLoggedIn(false);
        SignIn signIn = start(SignIn.class);
        selector choose = follow(signIn, selector.class);
        assertEquals("Brian Phiri", ((TextView) choose.findViewById(R.id.selector_name)).getText().toString());
        choose.findViewById(R.id.selector_unlock).performClick();
        CustomPinActivity lock = follow(choose, CustomPinActivity.class);

        enter(lock, "2223");
        waitForNoProgress();
        TextView dots = lock.getWindow().getDecorView().findViewWithTag("pin_dots");
        assertEquals("\u25CB \u25CB \u25CB \u25CB", dots.getText().toString());
        assertFalse(lock.isFinishing());
        assertNull(started(lock));
        assertTrue(RealmUtils.loggedOut());

        enter(lock, "2222");
        follow(lock, Home.class);
        assertFalse(RealmUtils.loggedOut());
    }
}
