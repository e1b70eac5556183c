/*
 * Offers a grid of loan types. For the first tile it runs a chain of three POST requests that
 * decides whether the user may borrow. A tap stores the loan name and calls CheckLoans; a
 * "success" body leads to CheckPreQualif, and any body other than "no record exists" leads to
 * CheckApproval. CheckApproval parses the approval list and either opens BorrowLoan or explains
 * why not. One progress dialog, shown in CheckLoans, spans the whole chain and is dismissed by
 * whichever branch ends it. Each request sends the phone number and device id, read from
 * RealmUtils when the body is built.
 */
package tormetra.mobile.apps.gncc.loans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tormetra.mobile.apps.gncc.App;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.adapters.CustomGrid;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class LoanTypes extends AppCompatActivity {

    SharedPreferences.Editor editor;

    ProgressDialog pDialog;

    SharedPreferences sharedPreferences;

    GridView grid;
    /**
     * Tile captions, paired by index with imageIds; both arrays hold two entries, and only
     * position 0 is handled.
     */
    String[] labels = {
            "Express loan".toUpperCase(),
            "Airtime".toUpperCase()
    };
    int[] imageIds = {
            R.drawable.normalloan,
            R.drawable.normalloan,

    };

    /**
     * Set on tap to the name passed to CheckLoans.
     */
    String loanname=null;
    /**
     * Holds the latest approval list parsed by CheckApproval.
     */
    JSONArray approvals = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loan_types);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        CustomGrid adapter = new CustomGrid(this, labels, imageIds);
        grid = findViewById(R.id.grids);
        grid.setAdapter(adapter);
        grid.setHorizontalSpacing(App.space);
        grid.setVerticalSpacing(App.space);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only the first tile reacts; taps on the Airtime tile do nothing.
                if (position == 0) {

                    // The name is written with apply, before the first request is sent.
                    sharedPreferences.edit().putString(StoredPreferences.MICRO_LOAN_NAME, "NORMAL EMERGENCY LOAN").apply();
                    loanname="normal";
                    CheckLoans(loanname);


                }

            }
        });

    }

    /**
     * Starts the chain by showing the dialog, which stays up until a later step or an error ends
     * it.
     */
    private void CheckLoans(final String loanName) {
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_EXISTING_LOANS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response is ->", response);


                        // Exact match that ignores case: "SUCCESS" passes, but any extra text or
                        // whitespace sends the body to the toast branch.
                        if (response.equalsIgnoreCase("success")) {

                            // commit writes synchronously, so the return marker is saved before
                            // the next request starts.
                            sharedPreferences.edit().putString(StoredPreferences.KEY_AM_FROM_RETURN,"LoanTypes").commit();

                            CheckPreQualif();
                        } else {
                            // Any other body ends the chain and is shown to the user word for
                            // word.
                            dismissDialog();

                            App.showToast(LoanTypes.this, response);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override

                    public void onErrorResponse(VolleyError error) {

                        dismissDialog();

                        // When the server sent an error body, its text is wrapped in a new
                        // VolleyError, so App.error receives the server's message instead of the
                        // bare transport error.
                        App.error(error.networkResponse != null && error.networkResponse.data != null ?
                                new VolleyError(new String(error.networkResponse.data)) : error, LoanTypes.this);
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parameters = new HashMap<String, String>();
                Log.d("username", RealmUtils.getPhoneNumber());
                Log.d("uniqid",RealmUtils.getDeviceUniqueId());

                parameters.put("username", RealmUtils.getPhoneNumber());
                parameters.put("uniqid",RealmUtils.getDeviceUniqueId());

                return parameters;
            }
        };

        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        // Same policy as every step: 50000 ms timeout and one retry, up to 100000 ms on the retry
        // with multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        requestQueue.add(stringRequest);
    }

    public void CheckPreQualif() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_PREQUALIFY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // On any other body the dialog stays up, because CheckApproval continues
                        // the chain.
                        if (response.equalsIgnoreCase("no record exists")) {

                            App.showToast(LoanTypes.this, "You do not qualify for a loan.");
                            // Users who do not qualify are sent home, and then the dialog is
                            // dismissed.
                            AppUtils.goHome(LoanTypes.this);
                            dismissDialog();

                        } else {
                            CheckApproval();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override

                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        // Unlike the other two steps, this handler passes the raw error without
                        // pulling out a server body.
                        App.error(error, LoanTypes.this);
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("phone", RealmUtils.getPhoneNumber());
                parameters.put("uniqid",RealmUtils.getDeviceUniqueId());
                return parameters;
            }

        };

        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        requestQueue.add(stringRequest);
    }

    public void CheckApproval() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_AMOUNT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response isXXX ->", response);

                            // Missing keys or a non-JSON body throw, and the catch below handles
                            // them.
                            JSONObject jObj = new JSONObject(response);

                            // The array is read before success, so a body without approvalstatus
                            // fails even when success is not 1.
                            approvals = jObj.getJSONArray("approvalstatus");
                            int success = jObj.getInt("success");

                            if (success == 1) {
                                // Entries are handled in turn, and each overwrites the stored
                                // offer amount, so with several entries the last amount is kept
                                // and each zero amount starts BorrowLoan again.
                                for (int i = 0; i < approvals.length(); i++) {
                                    JSONObject c = approvals.getJSONObject(i);

                                    String amount = c.getString("amount");
                                    String loandisbursed = c.getString("loandisbursed");
                                    String loantype = c.getString("loantype");

                                    sharedPreferences.edit().putString(StoredPreferences.KEY_OFFER_AMOUNT, amount).apply();

                                    // An amount of "0" means nothing is outstanding, so the user
                                    // may borrow.
                                    if (amount == null || amount.equalsIgnoreCase("0")) {
                                        Intent intent = new Intent(LoanTypes.this, BorrowLoan.class);
                                        startActivity(intent);
                                        dismissDialog();

                                    } else {
                                        Log.d("Disbursed", loandisbursed);

                                        dismissDialog();

                                        // Example: amount "5000" with loandisbursed "1" gives the
                                        // unpaid-loan toast, and with "0" the pending toast; any
                                        // other value only closes the dialog.
                                        if (loandisbursed.equalsIgnoreCase("1")) {
                                            App.showToast(getApplicationContext(),
                                                    "You already have an existing and unpaid " + loantype + " of " + amount + " .Kindly repay that loan first.");
                                        }

                                        else if (loandisbursed.equalsIgnoreCase("0")) {
                                            App.showToast(getApplicationContext(),
                                                    "Your requested " + loantype + " of " + amount
                                                            + " has not been fully processed. You will be notified once the review process is completed.");
                                        }
                                    }
                                }
                                // An empty list matches no entry, so the request ends here as failed.
                                if (approvals.length() == 0) {
                                    dismissDialog();
                                    App.failed(LoanTypes.this, false);
                                }

                            }
                            else {
                                // A success value other than 1 also opens BorrowLoan.
                                Intent intent = new Intent(LoanTypes.this, BorrowLoan.class);
                                startActivity(intent);
                                dismissDialog();
                            }
                        } catch (Exception e) {
                            // Catches parsing failures and any runtime error from the branches,
                            // and closes the dialog so the screen is not left blocked.
                            e.printStackTrace();
                            dismissDialog();
                            App.error(e, LoanTypes.this);
                        }
                    }

                },
                new Response.ErrorListener()

                {
                    @Override

                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();

                        App.error(error.networkResponse!=null && error.networkResponse.data!=null ?
                                new VolleyError(new String(error.networkResponse.data)) : error, LoanTypes.this);
                    }

                }

        ) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parameters = new HashMap<String, String>();

                parameters.put("phone", RealmUtils.getPhoneNumber());
                parameters.put("uniqid",RealmUtils.getDeviceUniqueId());

                return parameters;
            }

        };

        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        requestQueue.add(stringRequest);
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

    /**
     * Called at the start of CheckLoans; it replaces the field with a fresh dialog that cannot be
     * cancelled.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(LoanTypes.this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void dismissDialog() {
        // Guarded, so the repeated calls the CheckApproval loop can make do nothing, and neither
        // do calls before showDialog.
        if ((pDialog != null) && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass and do nothing with pending
     * requests or the dialog.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

}
