/*
 * Drives the salary loan for alice, from Home's menu to SalaryActivity. There the server's two
 * products are narrowed by name and then by code through the search view, and the one left opens
 * BorrowSalaryActivity. That screen loads two loan types, refuses amounts below the minimum and
 * above the maximum with toasts, and takes 3000 with PIN 1234 through to the success dialog. The
 * other two tests seed the product's minimums with RealmUtils and start BorrowSalaryActivity
 * directly. They check a types reply that is not a list and the amount field's rewriting.
 */
package tormetra.mobile.apps.gncc.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/** Salary loan from Home through SalaryActivity to BorrowSalaryActivity. */
public class SalaryLoanTest extends JobTest {

    @Test
    public void productsFilterAndPickThenMinMaxAndBorrow() {
        alice();
        Home home = start(Home.class);
        shadowOf(home).clickMenuItem(Home.MENU_SALARY_LOAN);
        SalaryActivity salary = follow(home, SalaryActivity.class);
        RecyclerView products = salary.findViewById(R.id.salary_list);
        SearchView search = salary.findViewById(R.id.salary_search);
        waitFor("the products", () -> products.getAdapter().getItemCount() == 2);
        // submit is false, so the list filters as the query is typed; the lowercase "teach" must
        // still match "Teachers Salary Loan".
        search.setQuery("teach", false);
        waitFor("the name filter", () -> products.getAdapter().getItemCount() == 1 && "Teachers Salary Loan".equals(name(products)));
        // S001 appears in no product name, so this checks that the filter also matches product
        // codes.
        search.setQuery("S001", false);
        waitFor("the code filter", () -> products.getAdapter().getItemCount() == 1 && "Civil Servants Salary Loan".equals(name(products)));
        // After filtering, position 0 is the only row left.
        tap(products, 0);

        BorrowSalaryActivity borrow = open(started(salary), BorrowSalaryActivity.class);
        Spinner periods = borrow.findViewById(R.id.periodSpinner);
        waitFor("the product's loan types", () -> periods.getCount() == 2);
        // Position 1 is the second loan type; its drop-down row's label must read "6 Months LOAN".
        assertEquals("6 Months LOAN", ((TextView) periods.getAdapter().getDropDownView(1, null, periods)
                .findViewById(R.id.txtDropDownLabel)).getText().toString());
        // Each attempt schedules first, so the Borrow button is visible, then clicks Borrow: 500
        // is below 1000, 4500 above 4000, and 3000 lies between them.
        scheduleAndBorrow(borrow, "500");
        waitForToast("Minimum loan Amount required : 1000");
        scheduleAndBorrow(borrow, "4500");
        waitForToast("Maximum loan Amount required : 4000");
        scheduleAndBorrow(borrow, "3000");
        ((EditText) shownDialog().findViewById(R.id.PinConfirmDE)).setText("1234");
        shownDialog().findViewById(R.id.PinConfirmProceed).performClick();
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
    }

    @Test
    public void loanTypesReplyThatIsNoListEndsTheProgress() {
        alice();
        // Seeds the product's name, code, minimum 1000 and maximum 4000, which the screen needs
        // when it is started without going through SalaryActivity.
        RealmUtils.setMinimums("Civil Servants Salary Loan", "S001", "1000", "4000");
        // A 200 reply in plain text instead of a JSON list must still end in the failure toast
        // with the progress dialog closed.
        server.answer("loans/types", 200, "Service unavailable");
        start(BorrowSalaryActivity.class);
        waitForToast("The request failed, please try again.");
        assertNoProgress();
    }

    @Test
    public void amountAboveTheLimitAfterAScheduleHidesBorrowAndNoNumberCountsAsZero() {
        alice();
        RealmUtils.setMinimums("Civil Servants Salary Loan", "S001", "1000", "4000");
        BorrowSalaryActivity borrow = start(BorrowSalaryActivity.class);
        EditText amount = borrow.findViewById(R.id.loanAmt);
        View borrowButton = borrow.findViewById(R.id.BorrowBtn);
        waitFor("the product's loan types", () -> ((Spinner) borrow.findViewById(R.id.periodSpinner)).getCount() == 2);
        amount.setText("3000");
        borrow.findViewById(R.id.ScheduleBtn).performClick();
        waitFor("the server schedule", () -> borrowButton.getVisibility() == View.VISIBLE);
        // 6000 is rewritten to 5000, not to the product's 4000 maximum, and the Borrow button
        // shown by the earlier schedule is hidden again.
        amount.setText("6000");
        assertEquals("5000", amount.getText().toString());
        assertEquals(View.GONE, borrowButton.getVisibility());
        // A lone "." is no number and is rewritten to "0".
        amount.setText(".");
        assertEquals("0", amount.getText().toString());
    }

    private static String name(RecyclerView products) {
        RecyclerView.ViewHolder row = products.findViewHolderForAdapterPosition(0);
        // Returns null while row 0 is not laid out, so the waitFor condition keeps polling instead
        // of throwing.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.name)).getText().toString();
    }

    private static void scheduleAndBorrow(BorrowSalaryActivity borrow, String amount) {
        ((EditText) borrow.findViewById(R.id.loanAmt)).setText(amount);
        View borrowButton = borrow.findViewById(R.id.BorrowBtn);
        borrow.findViewById(R.id.ScheduleBtn).performClick();
        // Keeps the progress dialog shown by the Schedule click, so the wait requires both that it
        // closed and that Borrow is visible.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the server schedule", () -> !progress.isShowing() && borrowButton.getVisibility() == View.VISIBLE);
        borrowButton.performClick();
    }
}
