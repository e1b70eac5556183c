package tormetra.mobile.apps.gncc.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.loans.LoansActivity;
import tormetra.mobile.apps.gncc.preferences.WebViewTest;

/** J16 shopping: ShoppingOptions and the loans menu's shopping tile, against the stand-in server. */
public class ShoppingJobTest extends JobTest {

    static final String UNPAID = "You Already have an existing and unpaid shopping loan.Kindly repay that loan first.";
    static final String NO_OFFER = "You haven't requested for a shopping loan.kindly do so to proceed.";
    static final String IN_REVIEW = "Your application has not been fully processed. You will be notified once the review process is completed.";

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("counterone", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static void tapCell(ShoppingOptions options, int position) {
        GridView grid = options.findViewById(R.id.grid1);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Waits until the screen's "Please Wait..." dialog has come and gone. */
    static void waitForReply(String what) {
        waitFor(what, () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    static ShoppingOptions advanceFor(String phone, String name, String pin, String uniqid) {
        signedIn(phone, name, pin, uniqid);
        ShoppingOptions options = Robolectric.buildActivity(ShoppingOptions.class).setup().get();
        tapCell(options, 0);
        return options;
    }

    @Test
    public void shopNowListsTheSupermarketsAndStoresThePick() {
        signedIn("260971000001", "Alice Banda", "1234", "a1ce000000000001");
        ShoppingOptions options = Robolectric.buildActivity(ShoppingOptions.class).setup().get();
        tapCell(options, 1);
        SelectSupermarket select = open(SelectSupermarket.class, shadowOf(options).getNextStartedActivity());

        ListView list = select.findViewById(R.id.supermarket_list);
        waitFor("the supermarkets", () -> list.getAdapter().getCount() == 3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Shoprite Cairo Road", list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Pick n Pay Arcades", prefs().getString("supermarket", null));
        assertEquals("Supermarket: Pick n Pay Arcades\nShopping mode: SHOPPINGONLY",
                ((TextView) select.findViewById(R.id.supermarket_choice)).getText().toString());
    }

    /** No offer: "Request loan" -> existing-loans check -> offers check -> ShoppingOffer -> WebViewTest -> back. */
    @Test
    public void requestLoanEndsInShoppingOfferWhichAppliesThroughTheQualifyingAmount() {
        ShoppingOptions options = advanceFor("260971000001", "Alice Banda", "1234", "a1ce000000000001");
        waitFor("the Request loan dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog request = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(NO_OFFER, ((TextView) request.findViewById(android.R.id.message)).getText().toString());
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShoppingOffer offer = open(ShoppingOffer.class, waitForStart(options));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        offer.findViewById(R.id.offer_apply).performClick();
        assertEquals("ShoppingOffer", prefs().getString("emanation", null));
        WebViewTest qualify = open(WebViewTest.class, shadowOf(offer).getNextStartedActivity());
        View proceed = qualify.findViewById(R.id.BnProcd);
        waitFor("the qualifying amount", proceed::isShown);
        proceed.performClick();

        ShoppingOffer back = open(ShoppingOffer.class, waitForStart(qualify));
        assertEquals("Applied for: Kshs. 5000.0",
                ((TextView) back.findViewById(R.id.offer_amount)).getText().toString());
        // The server opened the advance in review, so SHOPPING ADVANCE now says so.
        tapCell(Robolectric.buildActivity(ShoppingOptions.class).setup().get(), 0);
        waitForToast(IN_REVIEW);
    }

    /** Approved and undisbursed: SHOPADVANCE; disbursed: unpaid; in review: toast; amount 0: nothing; refusal. */
    @Test
    public void shoppingAdvanceFollowsTheOffer() {
        ShoppingOptions options = advanceFor("260971000004", "David Zulu", "4444", "d000000000000004");
        Intent started = waitForStart(options);
        assertTrue(options.isFinishing());
        SelectSupermarket select = open(SelectSupermarket.class, started);
        assertEquals("Supermarket: \nShopping mode: SHOPADVANCE",
                ((TextView) select.findViewById(R.id.supermarket_choice)).getText().toString());

        advanceFor("260971000002", "Brian Phiri", "2222", "b000000000000002");
        waitForToast(UNPAID);
        advanceFor("260971000003", "Carol Mwale", "3333", "c000000000000003");
        waitForToast(IN_REVIEW);

        ShadowToast.reset();
        options = advanceFor("260971000005", "Esther Tembo", "5555", "e000000000000005");
        waitForReply("Esther's offer");
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(options).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // A suspended member gets the dialog, and "Request loan" shows the existing-loans refusal.
        advanceFor("260971000006", "Frank Lungu", "6666", "f000000000000006");
        waitFor("the Request loan dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Your account is suspended. Kindly contact the society.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The loans menu's SHOPPING LOAN tile reads the same offers through LoanUtils (no offer: LoansMenuTest). */
    @Test
    public void loansMenuShoppingTileFollowsTheOffer() {
        LoansActivity menu = tapShoppingTile("260971000004", "David Zulu", "4444", "d000000000000004");
        SelectSupermarket select = open(SelectSupermarket.class, waitForStart(menu));
        assertEquals("Supermarket: \nShopping mode: SHOPADVANCE",
                ((TextView) select.findViewById(R.id.supermarket_choice)).getText().toString());

        tapShoppingTile("260971000002", "Brian Phiri", "2222", "b000000000000002");
        waitForToast(UNPAID);
        tapShoppingTile("260971000003", "Carol Mwale", "3333", "c000000000000003");
        waitForToast(IN_REVIEW);

        ShadowToast.reset();
        menu = tapShoppingTile("260971000005", "Esther Tembo", "5555", "e000000000000005");
        waitForReply("Esther's offer");
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    static LoansActivity tapShoppingTile(String phone, String name, String pin, String uniqid) {
        signedIn(phone, name, pin, uniqid);
        LoansActivity menu = Robolectric.buildActivity(LoansActivity.class).setup().get();
        RecyclerView grid = menu.findViewById(R.id.grid);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        return menu;
    }
}
