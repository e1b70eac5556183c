/*
 * Builds the dashboard: a two-tile grid that opens the loans and shopping screens, and an options
 * menu of eleven entries. Each entry has an ID counting up from Menu.FIRST; onCreateOptionsMenu
 * adds the items under those IDs and onOptionsItemSelected switches on the same IDs. Adding an
 * entry therefore needs a new constant, a menu.add line and a case. Most cases start a screen. The
 * two loan entries go through the LoanUtils made in onCreate, and log-out clears the logged-in
 * flag and restarts at SignIn in a fresh task.
 */
package tormetra.mobile.apps.gncc.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.adapters.CustomGrid;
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
import tormetra.mobile.apps.gncc.utilities.LoanUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Dashboard. CustomGrid draws tiles 2, 3, 4, 5, 7 and 9 disabled on Home; the grid holds tiles 0 and
 * 1, and every other screen is reached from the options menu.
 */
public class Home extends AppCompatActivity {

    /**
     * Consecutive values from Menu.FIRST keep every ID distinct; being static final ints, they can
     * serve as switch case labels.
     */
    public static final int MENU_APPLY_LOAN = Menu.FIRST;
    public static final int MENU_SALARY_LOAN = Menu.FIRST + 1;
    public static final int MENU_SHOPPING_STATEMENT = Menu.FIRST + 2;
    public static final int MENU_QUALIFYING_AMOUNT = Menu.FIRST + 3;
    public static final int MENU_MY_ACCOUNT = Menu.FIRST + 4;
    public static final int MENU_SHARES = Menu.FIRST + 5;
    public static final int MENU_MESSAGES = Menu.FIRST + 6;
    public static final int MENU_NEXT_OF_KIN = Menu.FIRST + 7;
    public static final int MENU_CONSUMER_LOANS = Menu.FIRST + 8;
    public static final int MENU_MORE = Menu.FIRST + 9;
    public static final int MENU_LOG_OUT = Menu.FIRST + 10;

    /**
     * Parallel to imageIds; onItemClick branches on the same index.
     */
    String[] labels = {
            "Loans".toUpperCase(),
            "Shopping".toUpperCase()
    };

    /**
     * Must stay the same length and order as labels: index 0 draws requestc beside "LOANS", index
     * 1 the cart beside "SHOPPING".
     */
    int[] imageIds = {
            R.drawable.requestc,
            R.drawable.ic_shopping_cart
    };

    /**
     * Built in onCreate with this activity. Menu callbacks only run after onCreate, so it is set
     * by the time they use it.
     */
    private LoanUtils loanUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        loanUtils = new LoanUtils(this);

        GridView grid = findViewById(R.id.home_grid);
        grid.setAdapter(new CustomGrid(this, labels, imageIds));
        // App.space is filled in App.onCreate, which runs before any activity is created, so the
        // grid gets the grid_space dimension in pixels.
        grid.setHorizontalSpacing(App.space);
        grid.setVerticalSpacing(App.space);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tile's index in labels. Any position other than 0 or 1 does
                // nothing, so a third tile also needs a branch here.
                if (position == 0)
                    startActivity(new Intent(Home.this, LoansActivity.class));
                else if (position == 1)
                    startActivity(new Intent(Home.this, ShoppingOptions.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item is added with order Menu.NONE, so the menu lists them in the order of these
        // calls.
        menu.add(Menu.NONE, MENU_APPLY_LOAN, Menu.NONE, R.string.home_apply_loan);
        menu.add(Menu.NONE, MENU_SALARY_LOAN, Menu.NONE, R.string.home_salary_loan);
        menu.add(Menu.NONE, MENU_SHOPPING_STATEMENT, Menu.NONE, R.string.home_shopping_statement);
        menu.add(Menu.NONE, MENU_QUALIFYING_AMOUNT, Menu.NONE, R.string.home_qualifying_amount);
        menu.add(Menu.NONE, MENU_MY_ACCOUNT, Menu.NONE, R.string.home_my_account);
        menu.add(Menu.NONE, MENU_SHARES, Menu.NONE, R.string.home_share_statements);
        menu.add(Menu.NONE, MENU_MESSAGES, Menu.NONE, R.string.home_messages);
        menu.add(Menu.NONE, MENU_NEXT_OF_KIN, Menu.NONE, R.string.home_next_of_kin);
        menu.add(Menu.NONE, MENU_CONSUMER_LOANS, Menu.NONE, R.string.home_consumer_loans);
        menu.add(Menu.NONE, MENU_MORE, Menu.NONE, R.string.home_more);
        menu.add(Menu.NONE, MENU_LOG_OUT, Menu.NONE, R.string.home_log_out);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_APPLY_LOAN:
                loanUtils.showLoanDialog();
                return true;
            case MENU_SALARY_LOAN:
                // instant=false ends the eligibility chain at SalaryActivity.
                loanUtils.checkLoans("salary", false);
                return true;
            case MENU_SHOPPING_STATEMENT:
                startActivity(new Intent(this, ShoppingStatement.class));
                return true;
            case MENU_QUALIFYING_AMOUNT:
                startActivity(new Intent(this, WebViewTest.class));
                return true;
            case MENU_MY_ACCOUNT:
                startActivity(new Intent(this, MyAccount.class));
                return true;
            case MENU_SHARES:
                startActivity(new Intent(this, SharesStatements.class));
                return true;
            case MENU_MESSAGES:
                startActivity(new Intent(this, Message.class));
                return true;
            case MENU_NEXT_OF_KIN:
                startActivity(new Intent(this, BridgeActivity.class));
                return true;
            case MENU_CONSUMER_LOANS:
                startActivity(new Intent(this, ConsumerLoans.class));
                return true;
            case MENU_MORE:
                startActivity(new Intent(this, EndOfRoad.class));
                return true;
            case MENU_LOG_OUT:
                // SignIn routes a logged-out member with a passcode to the selector.
                RealmUtils.setLoggedIn(false);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back
                // from SignIn cannot reach Home or any screen opened from it. finish() then ends
                // this instance as well.
                startActivity(new Intent(this, SignIn.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                return true;
            default:
                // IDs not listed above fall back to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
