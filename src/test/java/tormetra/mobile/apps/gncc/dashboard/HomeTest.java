/*
 * Checks Home for alice. The apply-loan menu item must open a dialog whose grid offers two
 * choices. The two grid tiles must start LoansActivity and ShoppingOptions, and each further menu
 * item the activity in its table row. Each started intent is checked and built by open. Log out
 * must start SignIn, which in turn starts selector. A second test checks that a tile view reused
 * by the grid adapter gets the same circle background as a freshly inflated one.
 */
package tormetra.mobile.apps.gncc.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.bridge.BridgeActivity;
import tormetra.mobile.apps.gncc.endpoints.EndOfRoad;
import tormetra.mobile.apps.gncc.loans.ConsumerLoans;
import tormetra.mobile.apps.gncc.loans.LoansActivity;
import tormetra.mobile.apps.gncc.login.SignIn;
import tormetra.mobile.apps.gncc.messages.Message;
import tormetra.mobile.apps.gncc.preferences.WebViewTest;
import tormetra.mobile.apps.gncc.profile.MyAccount;
import tormetra.mobile.apps.gncc.profile.SharesStatements;
import tormetra.mobile.apps.gncc.shopping.ShoppingOptions;
import tormetra.mobile.apps.gncc.shopping.ShoppingStatement;
import tormetra.mobile.apps.gncc.smart.selector;

/**
 * Home's tiles and menu open their screens (the salary-loan entry is in SalaryLoanTest); log out
 * sends the next start to the selector.
 */
public class HomeTest extends JobTest {

    @Test
    public void eachEntryOpensItsScreenAndLogOutLeadsToSelector() {
        alice();
        Home home = start(Home.class);
        shadowOf(home).clickMenuItem(Home.MENU_APPLY_LOAN);
        // shownDialog asserts the dialog is showing before its grid is read.
        assertEquals(2, ((GridView) shownDialog().findViewById(R.id.grid1)).getCount());

        GridView grid = home.findViewById(R.id.home_grid);
        tap(grid, 0);
        // open asserts the intent's component class before building the activity, so a tap that
        // starts the wrong screen fails here.
        open(started(home), LoansActivity.class);
        tap(grid, 1);
        open(started(home), ShoppingOptions.class);
        // Each row pairs a menu item id with the activity its click must start; rows are clicked
        // in this order.
        Object[][] menu = {
                {Home.MENU_SHOPPING_STATEMENT, ShoppingStatement.class}, {Home.MENU_QUALIFYING_AMOUNT, WebViewTest.class},
                {Home.MENU_MY_ACCOUNT, MyAccount.class}, {Home.MENU_SHARES, SharesStatements.class},
                {Home.MENU_MESSAGES, Message.class}, {Home.MENU_NEXT_OF_KIN, BridgeActivity.class},
                {Home.MENU_CONSUMER_LOANS, ConsumerLoans.class}, {Home.MENU_MORE, EndOfRoad.class}};
        for (Object[] entry : menu) {
            shadowOf(home).clickMenuItem((Integer) entry[0]);
            // asSubclass gives the Activity type that open needs, throwing if a row names a class
            // that is not an activity.
            open(started(home), ((Class<?>) entry[1]).asSubclass(android.app.Activity.class));
        }

        shadowOf(home).clickMenuItem(Home.MENU_LOG_OUT);
        SignIn signIn = open(started(home), SignIn.class);
        // follow waits for SignIn to start a screen, then requires that screen to be selector.
        follow(signIn, selector.class);
    }

    /** Tile 0 drawn in the view that tile 1 used gets the layout's own circle, as a fresh one does. */
    @Test
    public void aRecycledTileGetsItsOwnCircle() {
        alice();
        GridView grid = start(Home.class).findViewById(R.id.home_grid);
        ListAdapter tiles = grid.getAdapter();
        // Passing tile 1's view as convertView takes the adapter's recycling path; each inflation
        // makes a new Drawable, so the comparison uses its ConstantState.
        assertEquals(circle(tiles.getView(0, null, grid)), circle(tiles.getView(0, tiles.getView(1, null, grid), grid)));
    }

    private static Drawable.ConstantState circle(View tile) {
        return tile.findViewById(R.id.fl_image).getBackground().getConstantState();
    }
}
