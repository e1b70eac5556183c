package tormetra.mobile.apps.gncc.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;

/** J17 shopping statement: Home's menu opens the server's HTML statement of the member's advances. */
public class ShoppingStatementJobTest extends JobTest {

    @Test
    public void homeMenuShowsTheShoppingStatement() {
        signedIn("260971000002", "Brian Phiri", "2222", "b000000000000002");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(home).clickMenuItem(Home.MENU_SHOPPING_STATEMENT);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ShoppingStatement.class.getName(), started.getComponent().getClassName());
        ShoppingStatement statement = Robolectric.buildActivity(ShoppingStatement.class, started).setup().get();

        WebView web = statement.findViewById(R.id.shopstatementweb);
        waitFor("the statement", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td>2025-06-12</td><td>1000.00</td><td>Repaid</td><td>1000.00</td><td>0.00</td>"));
        assertTrue(html, html.contains("<td>2025-10-20</td><td>1500.00</td><td>Disbursed</td><td>500.00</td><td>1000.00</td>"));
    }
}
