package tormetra.mobile.apps.gncc.loans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tormetra.mobile.apps.gncc.JobTest;

/** Members of the seed (stubs/server/seed.txt) and the taps the loan jobs share. */
public abstract class LoanJobTest extends JobTest {

    /** No loan, limit 5000. */
    protected static void alice() {
        signedIn("260971000001", "Alice Banda", "1234", "a1ce000000000001");
    }

    /** Disbursed 4 Weeks LOAN of 2000, balance 1585; a paid 1 Day LOAN. */
    protected static void brian() {
        signedIn("260971000002", "Brian Phiri", "2222", "b000000000000002");
    }

    /** 3 Months LOAN of 5000 in review. */
    protected static void carol() {
        signedIn("260971000003", "Carol Mwale", "3333", "c000000000000003");
    }

    /** Limit 0: not prequalified. */
    protected static void david() {
        signedIn("260971000004", "David Zulu", "4444", "d000000000000004");
    }

    protected static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static void tap(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Builds the activity the intent names, as the system would start it. */
    protected static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The latest dialog, which must be showing. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
