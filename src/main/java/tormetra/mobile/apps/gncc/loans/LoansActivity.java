/*
 * Shows the loans menu as a two-column grid of four tiles and routes taps by position. The adapter
 * receives the label and icon arrays along with this activity. itemClicked sends position 0 to an
 * eligibility check through LoanUtils, 1 to the shopping-loan status, 2 to LoanStatements in loan
 * mode and 3 to the repayment Schedule.
 */
package tormetra.mobile.apps.gncc.loans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.adapters.LoansAdapter;
import tormetra.mobile.apps.gncc.decorator.ItemsDecoration;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.LoanUtils;

public class LoansActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    SharedPreferences sharedPreferences;

    private LoanUtils loanUtils;

    /**
     * The order must match imageIds and the positions in itemClicked; reordering one without the
     * others mislabels tiles.
     */
    String[] labels = {
            "Instant loan".toUpperCase(),
            "Shopping loan".toUpperCase(),
            "Loans history".toUpperCase(),
            "Loan payment".toUpperCase(),
    };

    int[] imageIds = {
            R.drawable.requestc,
            R.drawable.ic_shopping_cart,
            R.drawable.statements,
            R.drawable.payment
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loans);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        // Created once with this activity as context and reused on every tap of the first tile.
        loanUtils = new LoanUtils(this);

        LoansAdapter loansAdapter = new LoansAdapter(labels, imageIds, LoansActivity.this);

        recyclerView = findViewById(R.id.grid);

        // Two columns, so the four tiles form a 2×2 grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemsDecoration(2, App.space, true,
                true, true));

        recyclerView.setAdapter(loansAdapter);
    }

    /**
     * Positions 0–3 match the labels array; any other position is ignored.
     */
    public void itemClicked(int position) {

        if (position == 0)
            loanUtils.checkLoans("normal", true);

        else if (position == 1)
            AppUtils.shoppingLoanStatus(this);

        else if (position == 2){
            Intent intent = new Intent(LoansActivity.this, LoanStatements.class);
            // Passing true selects loan mode; without the extra, LoanStatements would open in
            // shares mode.
            intent.putExtra(LoanStatements.IS_LOAN, true);
            startActivity(intent);
        }
        else if (position == 3)
            startActivity(new Intent(LoansActivity.this, Schedule.class));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }


    }
}
