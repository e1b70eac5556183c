/*
 * Checks loan statements and the Schedule screen's pay flow against server data for the members
 * set up by brian() and alice(). With brian()'s data, statements list two loans and pay is
 * offered; with alice()'s, statements close with a toast and Schedule shows a no-loan dialog. The
 * pay test chains three tries: an empty amount, an amount over the balance, and an accepted
 * amount. The accepted payment must then show both on a restarted Schedule and in the statements.
 * statements(), pay() and editText() build the loan-mode screen, fill the pay dialog and find its
 * input field.
 */
package tormetra.mobile.apps.gncc.loans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;

/** Loan statements, and the repayment schedule and pay. */
public class RepaymentTest extends JobTest {

    @Test
    public void statementsListTheMembersLoansOrCloseWithoutAny() {
        brian();
        String html = page(statements(), R.id.loanstatementweb);
        assertTrue(html, html.contains("1 Day LOAN of K 1000.00") && html.contains("4 Weeks LOAN of K 2000.00"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        alice();
        LoanStatements none = statements();
        waitForToast("You have no loan record available");
        assertTrue(none.isFinishing());
    }

    @Test
    public void sharesModeLeavesNoProgress() {
        alice();
        start(LoanStatements.class);
        assertNoProgress();
    }

    @Test
    public void payRecordsARepaymentThatScheduleAndStatementsShow() {
        brian();
        Schedule schedule = start(Schedule.class);
        assertTrue(page(schedule, R.id.webish).contains("Balance: K 1585.00"));
        View pay = schedule.findViewById(R.id.btn_pay);
        assertEquals(View.VISIBLE, pay.getVisibility());

        pay("", pay);
        waitForToast("Enter the amount to pay");
        // 5000 is above the 1585.00 balance read earlier, so it is refused and the message quotes
        // that balance.
        pay("5000", pay);
        waitForToast("The amount is more than your loan balance of 1585.00.");
        pay("500", pay);
        waitForToast("Your payment of 500 has been received.");
        // The accepted payment makes Schedule start a new copy of itself and finish; opening that
        // intent shows the updated figures.
        Intent again = started(schedule);
        assertTrue(schedule.isFinishing());
        String html = page(open(again, Schedule.class), R.id.webish);
        // Paying 500 takes the balance from 1585.00 to 1085.00, and Paid now reads 1100.00.
        assertTrue(html, html.contains("Paid: K 1100.00<br>Balance: K 1085.00"));
        html = page(statements(), R.id.loanstatementweb);
        assertTrue(html, html.contains("<td>Repayment</td><td></td><td>500.00</td><td>1085.00</td>"));
    }

    @Test
    public void memberWithoutLoanGetsTheLoanPaymentDialog() {
        alice();
        Schedule schedule = start(Schedule.class);
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertEquals("You have no active loan.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", schedule::isFinishing);
    }

    private static LoanStatements statements() {
        return Robolectric.buildActivity(LoanStatements.class,
                new Intent().putExtra(LoanStatements.IS_LOAN, true)).setup().get();
    }

    /**
     * Opens the pay dialog, types into its first EditText and presses the positive button; the
     * outcome is left for the caller to await.
     */
    private static void pay(String amount, View payButton) {
        payButton.performClick();
        AlertDialog dialog = (AlertDialog) shownDialog();
        editText(dialog.getWindow().getDecorView()).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // A view that is not a ViewGroup fails the loop condition at once, so a leaf that is not
        // an EditText gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
