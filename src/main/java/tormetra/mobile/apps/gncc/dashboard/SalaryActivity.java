/*
 * Lists the salary-loan products returned by SALARY_PRODUCTS_URL and lets the member filter them.
 * onCreate attaches the adapter to the still-empty products list and connects the SearchView to
 * the adapter's filter. It then posts the request, whose response refills the list and notifies
 * the adapter. A non-cancelable progress dialog covers the screen until one of the two callbacks
 * dismisses it. The adapter reports a tapped product through onProductSelected.
 */
package tormetra.mobile.apps.gncc.dashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.adapters.LoanProductAdapter;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.models.Salary;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Salary-loan products, searchable by name or code. A pick stores the product's name, code and
 * bounds through RealmUtils.setMinimums and opens BorrowSalaryActivity, which reads them back.
 */
public class SalaryActivity extends AppCompatActivity implements LoanProductAdapter.ProductSelectedListener {
    private static final String TAG = SalaryActivity.class.getSimpleName();
    /**
     * An ArrayList, because LoanProductAdapter's filter casts its results to one.
     */
    private ArrayList<Salary> products = new ArrayList<>();
    /**
     * Created once in onCreate; the search callbacks and the response handler all use this
     * instance.
     */
    private LoanProductAdapter adapter;
    /**
     * Replaced by each showDialog call and closed only through dismissDialog.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary);

        RecyclerView recyclerView = findViewById(R.id.salary_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // products is empty here, so rows only appear once getProducts has filled it and called
        // notifyDataSetChanged.
        adapter = new LoanProductAdapter(this, products, this);
        recyclerView.setAdapter(adapter);

        SearchView search = findViewById(R.id.salary_search);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both callbacks return false, so the SearchView keeps its default handling on top
                // of the filtering.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters by name or code as the member types.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        // Nothing keeps the list between instances, so a recreated activity, for example after a
        // rotation, fetches it again.
        getProducts();
    }

    @Override
    public void onProductSelected(Salary salary) {
        // Stored before the next screen starts, so that screen finds the product just picked.
        RealmUtils.setMinimums(salary.Name, salary.Code, salary.minLoan, salary.maxLoan);
        startActivity(new Intent(this, BorrowSalaryActivity.class));
    }

    private void getProducts() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.SALARY_PRODUCTS_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getProducts() -> " + response);
                // Dismissed before parsing, so the success path and the failure path both end
                // without a dialog.
                dismissDialog();
                try {
                    // A body that is not a JSON array of products throws here, and the exception's
                    // message is shown through App.error. An empty body makes Gson return null,
                    // addAll(null) then throws a NullPointerException with no message, and
                    // App.error shows its generic text.
                    List<Salary> list = new Gson().fromJson(response, new TypeToken<List<Salary>>() {
                    }.getType());
                    // Clearing first means a second fetch replaces the rows instead of adding
                    // duplicates.
                    products.clear();
                    products.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    App.error(e, SalaryActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A network error or timeout shows the connection toast and leaves the list as it
                // was, which is empty on the first load.
                App.failed(SalaryActivity.this);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so these values are read
                // at send time, not when the request is created.
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                return params;
            }

        };

        // One retry, so at most two attempts.
        App.send(strReq, 1);
    }

    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void dismissDialog() {
        // The null check covers calls made before any showDialog, such as from onDestroy.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed while the request is still pending, the dialog is closed
        // here. The late callback's own dismissDialog then finds it not showing and does nothing.
        dismissDialog();
    }
}
