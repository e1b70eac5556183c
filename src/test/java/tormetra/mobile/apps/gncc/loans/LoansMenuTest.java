/*
 * Drives the loans menu as the member set up by alice() and taps its four grid tiles by position,
 * checking where each leads: tile 0 to BorrowLoan, tile 1 to a dialog saying no shopping loan was
 * requested, tile 2 to LoanStatements started with IS_LOAN true, and tile 3 to Schedule.
 */
package tormetra.mobile.apps.gncc.loans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;

/** The loans menu's four tiles. */
public class LoansMenuTest extends JobTest {

    @Test
    public void fourTilesReachLoanShoppingStatusStatementsAndSchedule() {
        alice();
        LoansActivity loans = start(LoansActivity.class);
        RecyclerView grid = loans.findViewById(R.id.grid);
        assertEquals(4, grid.getAdapter().getItemCount());

        tap(grid, 0);
        follow(loans, BorrowLoan.class);

        tap(grid, 1);
        // The dialog text is compared with equals, so it must match the app's wording character
        // for character.
        String noOffer = "You haven't requested for a shopping loan.kindly do so to proceed.";
        waitFor("the shopping status", () -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && message.getText().toString().equals(noOffer);
        });
        shownDialog();

        tap(grid, 2);
        Intent statements = started(loans);
        assertTrue(statements.getBooleanExtra(LoanStatements.IS_LOAN, false));
        open(statements, LoanStatements.class);

        tap(grid, 3);
        open(started(loans), Schedule.class);
    }
}
