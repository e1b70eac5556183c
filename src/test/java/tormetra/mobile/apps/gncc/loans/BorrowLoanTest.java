/*
 * Checks BorrowLoan. The main test, as alice, loads two loan types with limits 3000 and 5000. It
 * checks the local total and schedule table, the rewriting of an amount above the limit, the
 * server schedule, and the PIN dialog's empty, wrong and right entries, then expects LoansActivity
 * to report the new 4 Weeks loan as in review. The other tests check that an amount above the
 * limit after a schedule hides Borrow, that loan types without rates end the progress with a
 * failure toast, and that david, not prequalified, is sent Home.
 */
package tormetra.mobile.apps.gncc.loans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;

/** Borrow an instant loan from BorrowLoan. */
public class BorrowLoanTest extends JobTest {

    @Test
    public void estimateScheduleAndBorrowThenEligibilityReportsTheLoan() {
        alice();
        BorrowLoan borrow = start(BorrowLoan.class);
        Spinner periods = borrow.findViewById(R.id.periodSpinner);
        TextView limit = borrow.findViewById(R.id.tv_limit);
        EditText amount = borrow.findViewById(R.id.loanAmt);
        TextView total = borrow.findViewById(R.id.tv_total);
        waitFor("the loan types", () -> periods.getCount() == 2 && limit.length() > 0);
        // The loan type selected first carries limit 3000.
        assertEquals("3000", limit.getText().toString());
        assertFalse(borrow.pDialog.isShowing());

        periods.setSelection(1);
        waitFor("the 4 weeks limit", () -> limit.getText().toString().equals("5000"));
        amount.setText("1000");
        // The local total adds 10% to the amount: 1000 gives 1100.0.
        assertEquals("1100.0", total.getText().toString());
        String table = shadowOf((WebView) borrow.findViewById(R.id.hapa)).getLastLoadDataWithBaseURL().data;
        // Splitting on the row's markup gives one more piece than there are matches, so this
        // counts four rows of 250 principal with 275 due each, 4 × 250 = 1000.
        assertEquals(4, table.split("<td>250</td>\n<td>25</td>\n<td>5</td>\n<td>275</td>").length - 1);

        amount.setText("6000");
        // An amount above the 5000 limit is rewritten to 5000, with a toast, and the total is
        // recomputed: 5000 + 10% = 5500.0.
        waitForToast("Requested amount cannot exceed N 5000");
        assertEquals("5000", amount.getText().toString());
        assertEquals("5500.0", total.getText().toString());

        amount.setText("1000");
        borrow.findViewById(R.id.ScheduleBtn).performClick();
        View borrowButton = borrow.findViewById(R.id.BorrowBtn);
        waitFor("the server schedule", () -> borrowButton.getVisibility() == View.VISIBLE);
        // These come from the server's schedule reply, not from the local 10% estimate, and the
        // schedule list has four rows.
        assertEquals("K 62.50", ((TextView) borrow.findViewById(R.id.pesataslim)).getText().toString());
        assertEquals("K 960.00", ((TextView) borrow.findViewById(R.id.arrangement)).getText().toString());
        assertEquals("K 1092.50", ((TextView) borrow.findViewById(R.id.totalCash)).getText().toString());
        assertEquals(4, ((RecyclerView) borrow.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        borrowButton.performClick();
        Dialog pin = shownDialog();
        // Proceeding with an empty PIN box must give the "Enter all fields" toast.
        pin.findViewById(R.id.PinConfirmProceed).performClick();
        waitForToast("Enter all fields");
        ((EditText) pin.findViewById(R.id.PinConfirmDE)).setText("9999");
        pin.findViewById(R.id.PinConfirmProceed).performClick();
        waitForToast("The PIN you entered is not correct.");
        ((EditText) pin.findViewById(R.id.PinConfirmDE)).setText("1234");
        pin.findViewById(R.id.PinConfirmProceed).performClick();
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // The progress dialog must be closed once the loan succeeds.
        assertFalse(borrow.pDialog.isShowing());
        shownDialog().findViewById(R.id.btn_ok).performClick();
        // OK on the success dialog must start Home.
        open(started(borrow), Home.class);

        LoansActivity loans = start(LoansActivity.class);
        // With the new loan in review, tapping the first loan row shows a toast and starts no
        // screen.
        tap((RecyclerView) loans.findViewById(R.id.grid), 0);
        waitForToast("Your requested 4 Weeks LOAN of 1000 has not been fully processed."
                + " You will be notified once the review process is completed.");
        assertNull(started(loans));
    }

    @Test
    public void amountAboveTheLimitAfterAScheduleHidesBorrow() {
        alice();
        BorrowLoan borrow = start(BorrowLoan.class);
        EditText amount = borrow.findViewById(R.id.loanAmt);
        View borrowButton = borrow.findViewById(R.id.BorrowBtn);
        waitFor("the loan types", () -> ((TextView) borrow.findViewById(R.id.tv_limit)).length() > 0);
        amount.setText("1000");
        borrow.findViewById(R.id.ScheduleBtn).performClick();
        waitFor("the server schedule", () -> borrowButton.getVisibility() == View.VISIBLE);
        amount.setText("6000");
        // The loan type is still the first one, so 6000 is rewritten to its 3000 limit, and the
        // schedule's Borrow button is hidden again.
        assertEquals("3000", amount.getText().toString());
        assertEquals(View.GONE, borrowButton.getVisibility());
    }

    @Test
    public void loanTypesWithoutTheirRatesEndTheProgress() {
        alice();
        // A types reply with code and name but no rate fields must still end in the failure toast
        // with no progress dialog left up.
        server.answer("loans/types", 200, "[{\"code\":\"CA1\",\"message\":\"1 Day LOAN\"}]");
        start(BorrowLoan.class);
        waitForToast("The request failed, please try again.");
        assertNoProgress();
    }

    @Test
    public void memberTheServerDoesNotPrequalifyIsSentHome() {
        david();
        BorrowLoan borrow = start(BorrowLoan.class);
        // david's limit is 0, so opening BorrowLoan gives the refusal toast and starts Home.
        waitForToast("You do not qualify for a loan.");
        open(started(borrow), Home.class);
    }
}
