/*
 * Checks the eligibility checks that LoanTypes' first tile and LoansActivity's first row run
 * before borrowing. alice is let through to BorrowLoan. brian (unpaid loan), carol (loan in
 * review), frank (suspended) and david (not prequalified) each get their refusal toast, and david
 * is also sent Home. One screen is reused while signedIn switches the member between taps. The
 * last test makes the amount and prequalify endpoints answer with odd or failed replies and
 * requires each tap to end with the progress dialog closed.
 */
package tormetra.mobile.apps.gncc.loans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;

/** The eligibility chain of LoanTypes' express tile and of LoanUtils. */
public class EligibilityTest extends JobTest {

    /**
     * Shared tail of the in-review message, after the loan's type and amount.
     */
    private static final String REVIEW = " has not been fully processed. You will be notified once the review process is completed.";

    @Test
    public void expressTileOpensBorrowLoanOrTellsWhyNot() {
        alice();
        LoanTypes types = start(LoanTypes.class);
        tap((GridView) types.findViewById(R.id.grids), 0);
        follow(types, BorrowLoan.class);

        brian();
        tap((GridView) types.findViewById(R.id.grids), 0);
        // The message gives brian's outstanding balance, 1585, not the 2000 he borrowed.
        waitForToast("You already have an existing and unpaid 4 Weeks LOAN of 1585 .Kindly repay that loan first.");
        carol();
        tap((GridView) types.findViewById(R.id.grids), 0);
        waitForToast("Your requested 3 Months LOAN of 5000" + REVIEW);
        // The refusal must close the progress dialog and start no screen.
        assertFalse(types.pDialog.isShowing());
        assertNull(started(types));

        david();
        tap((GridView) types.findViewById(R.id.grids), 0);
        waitForToast("You do not qualify for a loan.");
        open(started(types), Home.class);
    }

    @Test
    public void loanUtilsRefusesUnpaidInReviewUnqualifiedAndSuspended() {
        String[][] cases = {
                {"260971000002", "b000000000000002", "You already have an existing and unpaid 4 Weeks LOAN of 1585 .Kindly repay that loan first."},
                {"260971000003", "c000000000000003", "Your requested 3 Months LOAN of 5000" + REVIEW},
                {"260971000006", "f000000000000006", "Your account is suspended. Kindly contact the society."},
                {"260971000004", "d000000000000004", "You do not qualify for a loan."}};
        LoansActivity loans = start(LoansActivity.class);
        for (String[] c : cases) {
            // Phone and device id select the seeded member; the name and passcode given here are
            // placeholders that the taps never use.
            signedIn(c[0], "Member", "0000", c[1]);
            tap((RecyclerView) loans.findViewById(R.id.grid), 0);
            waitForToast(c[2]);
            // Each refusal must leave the latest dialog, the progress, closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The first intent started from loans, after all four cases, must be Home.
        open(started(loans), Home.class);
    }

    @Test
    public void oddOrFailedRepliesCloseTheProgress() {
        alice();
        GridView types = start(LoanTypes.class).findViewById(R.id.grids);
        // Both screens are built before any tap, so the taps below alternate between them while
        // the server's replies change.
        RecyclerView loans = start(LoansActivity.class).findViewById(R.id.grid);
        // A success reply with an empty approvalstatus list, then plain text, then a 500 from
        // prequalify each must still close the progress.
        server.answer("loans/amount", 200, "{\"success\":1,\"approvalstatus\":[]}");
        tap(types, 0);
        waitForNoProgress();
        tap(loans, 0);
        waitForNoProgress();
        server.answer("loans/amount", 200, "Service unavailable");
        tap(types, 0);
        waitForNoProgress();
        server.answer("loans/prequalify", 500, "");
        tap(types, 0);
        waitForNoProgress();
    }
}
