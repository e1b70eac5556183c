package tormetra.mobile.apps.gncc.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.loans.LoanTypes;

/** Qualifying amount (WebViewTest): shown cut to a hundred; Proceed posts it and returns per "emanation". */
public class QualifyingAmountJobTest extends JobTest {

    /** Opens the screen and waits for the amount; returns it once Proceed shows. */
    static WebViewTest shown(Intent intent, String amount) {
        WebViewTest screen = Robolectric.buildActivity(WebViewTest.class, intent).setup().get();
        waitFor("the qualifying amount", () -> screen.findViewById(R.id.BnProcd).isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("\nYou qualify for up to Kshs. " + amount + " !!!",
                ((TextView) screen.findViewById(R.id.txtQualify)).getText().toString());
        return screen;
    }

    static Intent proceed(WebViewTest screen) {
        screen.findViewById(R.id.BnProcd).performClick();
        Intent started = waitForStart(screen);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return started;
    }

    @Test
    public void homeShowsTheAmountCutToAHundredAndProceedReturnsHome() {
        brian();
        Home home = start(Home.class);
        shadowOf(home).clickMenuItem(Home.MENU_QUALIFYING_AMOUNT);
        WebViewTest screen = shown(started(home), "2400.0"); // 5000 - 1585 - 1000

        Intent started = proceed(screen);
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        assertEquals("2400.0", prefs().getString("preamount", null));
        assertTrue(screen.isFinishing());
    }

    /** Above 3000 (the other rounding branch) to LoanTypes; then a refused post and a member who no longer qualifies. */
    @Test
    public void proceedGoesToLoanTypesOrShowsTheRefusal() {
        carol();
        prefs().edit().putString("emanation", "LoanTypes").commit();
        Intent started = proceed(shown(new Intent(), "11900.0")); // 20000 less her loan and advance
        assertEquals(LoanTypes.class.getName(), started.getComponent().getClassName());

        alice();
        WebViewTest stale = shown(new Intent(), "5000.0");
        proceed(shown(new Intent(), "5000.0"));
        // The server opened an advance of 5000, so the older screen's post is now over the amount.
        stale.findViewById(R.id.BnProcd).performClick();
        waitForToast("The amount is more than you qualify for.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(stale));

        WebViewTest none = start(WebViewTest.class);
        waitForToast("You do not qualify for an advance at the moment.");
        assertEquals(View.GONE, none.findViewById(R.id.texw1sdd).getVisibility());
    }
}
