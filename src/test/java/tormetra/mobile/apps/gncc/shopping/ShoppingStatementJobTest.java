package tormetra.mobile.apps.gncc.shopping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;

/** Shopping statement: Home's menu opens the server's HTML statement of the member's advances. */
public class ShoppingStatementJobTest extends JobTest {

    @Test
    public void homeMenuShowsTheShoppingStatement() {
        brian();
        Home home = start(Home.class);
        shadowOf(home).clickMenuItem(Home.MENU_SHOPPING_STATEMENT);
        ShoppingStatement statement = open(started(home), ShoppingStatement.class);

        String html = page(statement, R.id.shopstatementweb);
        assertTrue(html, html.contains("<td>2025-06-12</td><td>1000.00</td><td>Repaid</td><td>1000.00</td><td>0.00</td>"));
        assertTrue(html, html.contains("<td>2025-10-20</td><td>1500.00</td><td>Disbursed</td><td>500.00</td><td>1000.00</td>"));
    }
}
