package tormetra.mobile.apps.gncc.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.loans.LoansActivity;
import tormetra.mobile.apps.gncc.preferences.WebViewTest;

/** Shopping: ShoppingOptions and the loans menu's shopping tile, against the stand-in server. */
public class ShoppingJobTest extends JobTest {

    static final String UNPAID = "You Already have an existing and unpaid shopping loan.Kindly repay that loan first.";
    static final String NO_OFFER = "You haven't requested for a shopping loan.kindly do so to proceed.";
    static final String IN_REVIEW = "Your application has not been fully processed. You will be notified once the review process is completed.";

    /** Opens ShoppingOptions and taps SHOPPING ADVANCE. */
    static ShoppingOptions advance() {
        ShoppingOptions options = start(ShoppingOptions.class);
        tap((GridView) options.findViewById(R.id.grid1), 0);
        return options;
    }

    @Test
    public void shopNowListsTheSupermarketsAndStoresThePick() {
        alice();
        ShoppingOptions options = start(ShoppingOptions.class);
        tap((GridView) options.findViewById(R.id.grid1), 1);
        SelectSupermarket select = open(started(options), SelectSupermarket.class);

        ListView list = select.findViewById(R.id.supermarket_list);
        waitFor("the supermarkets", () -> list.getAdapter().getCount() == 3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cairo Road Grocers", list.getAdapter().getItem(0));
        tap(list, 1);
        assertEquals("Arcades Family Market", prefs().getString("supermarket", null));
        assertEquals("Supermarket: Arcades Family Market\nShopping mode: SHOPPINGONLY",
                ((TextView) select.findViewById(R.id.supermarket_choice)).getText().toString());
    }

    /** No offer: "Request loan" -> existing-loans check -> offers check -> ShoppingOffer -> WebViewTest -> back. */
    @Test
    public void requestLoanEndsInShoppingOfferWhichAppliesThroughTheQualifyingAmount() {
        alice();
        ShoppingOptions options = advance();
        waitFor("the Request loan dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog request = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(NO_OFFER, ((TextView) request.findViewById(android.R.id.message)).getText().toString());
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShoppingOffer offer = follow(options, ShoppingOffer.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        offer.findViewById(R.id.offer_apply).performClick();
        assertEquals("ShoppingOffer", prefs().getString("emanation", null));
        WebViewTest qualify = open(started(offer), WebViewTest.class);
        View proceed = qualify.findViewById(R.id.BnProcd);
        waitFor("the qualifying amount", proceed::isShown);
        proceed.performClick();

        ShoppingOffer back = follow(qualify, ShoppingOffer.class);
        assertEquals("Applied for: Kshs. 5000.0",
                ((TextView) back.findViewById(R.id.offer_amount)).getText().toString());
        // The server opened the advance in review, so SHOPPING ADVANCE now says so.
        advance();
        waitForToast(IN_REVIEW);
    }

    /** Approved and undisbursed: SHOPADVANCE; disbursed: unpaid; in review: toast; amount 0: nothing; refusal. */
    @Test
    public void shoppingAdvanceFollowsTheOffer() {
        david();
        ShoppingOptions options = advance();
        Intent started = waitForStart(options);
        assertTrue(options.isFinishing());
        SelectSupermarket select = open(started, SelectSupermarket.class);
        assertEquals("Supermarket: \nShopping mode: SHOPADVANCE",
                ((TextView) select.findViewById(R.id.supermarket_choice)).getText().toString());

        brian();
        advance();
        waitForToast(UNPAID);
        carol();
        advance();
        waitForToast(IN_REVIEW);

        ShadowToast.reset();
        esther();
        options = advance();
        waitForNoProgress();
        assertNull(ShadowToast.getLatestToast());
        assertNull(started(options));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // A suspended member gets the dialog, and "Request loan" shows the existing-loans refusal.
        frank();
        advance();
        waitFor("the Request loan dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Your account is suspended. Kindly contact the society.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The loans menu's SHOPPING LOAN tile reads the same offers through LoanUtils (no offer: LoansMenuTest). */
    @Test
    public void loansMenuShoppingTileFollowsTheOffer() {
        david();
        SelectSupermarket select = follow(tapShoppingTile(), SelectSupermarket.class);
        assertEquals("Supermarket: \nShopping mode: SHOPADVANCE",
                ((TextView) select.findViewById(R.id.supermarket_choice)).getText().toString());

        brian();
        tapShoppingTile();
        waitForToast(UNPAID);
        carol();
        tapShoppingTile();
        waitForToast(IN_REVIEW);

        ShadowToast.reset();
        esther();
        LoansActivity menu = tapShoppingTile();
        waitForNoProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertNull(started(menu));
    }

    static LoansActivity tapShoppingTile() {
        LoansActivity menu = start(LoansActivity.class);
        tap((RecyclerView) menu.findViewById(R.id.grid), 1);
        return menu;
    }
}
