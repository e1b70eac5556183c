/*
 * Shows either loan or shares statements in a WebView, chosen by a boolean intent extra. onCreate
 * sets the heading and configures the WebView. It then shows a blocking progress dialog, reads the
 * phone number and device id, and calls GetData. In loan mode loadLoan posts those ids to the loan
 * statement endpoint and renders the returned HTML; it toasts and closes when there is no loan
 * record, and hands failures to App. In shares mode no request is sent and the page stays empty.
 * The dialog field is shared, so showDialog must run before any dismissDialog call.
 */
package tormetra.mobile.apps.gncc.loans;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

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

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class LoanStatements extends AppCompatActivity{

    WebView webView;

    String phone = "", uniqueId = "";

    private ProgressDialog pDialog;

    SharedPreferences sharedPreferences;

    private Double lastMonth;

    private boolean isLoan;

    /**
     * Intent extra key for the mode; callers must use this constant, since the key string starts
     * with a space and a retyped literal would not match.
     */
    public static String IS_LOAN = " is loan";

    Context context;

    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loan_statements);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        // A missing extra defaults to false, so an intent without it opens shares mode.
        isLoan = intent.getBooleanExtra(IS_LOAN, false);

        setTitle("");

        TextView textView = findViewById(R.id.loanstats001);

        if (isLoan)
            textView.setText("Loan statements");
        else textView.setText("Shares statements");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        webView = findViewById(R.id.loanstatementweb);

        // JavaScript and DOM storage are enabled so scripts in the returned HTML can run; the wide
        // viewport with overview mode fits the page width to the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollContainer(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());

        // The dialog cannot be cancelled; the loan request's listeners dismiss it, and shares mode,
        // which sends no request, dismisses it at once.
        showDialog();

        // Both ids are stored in fields before GetData, because getParams reads them when the
        // queue builds the request body.
        phone = RealmUtils.getPhoneNumber();

        uniqueId = RealmUtils.getDeviceUniqueId();
        GetData();
    }

    /**
     * Branches on the mode fixed in onCreate; shares mode only dismisses the dialog shown there.
     */
    private void GetData() {
        if (isLoan)
            loadLoan();
        else dismissDialog();
    }


    /**
     * Posts phone, uniqid and a fixed type to the loan statement endpoint; every listener path
     * dismisses the dialog before acting.
     */
    private void loadLoan(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.LOAN_STATEMENT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response is ->", response);
                        dismissDialog();

                        // The server error marker is tested first, so a body containing both it
                        // and the no-loans text is treated as a failure.
                        if (response.contains(getString(R.string.pdoexception))) {

                            App.failed(LoanStatements.this, true);
                        }
                        else if (response.contains("You have not borrowed any loans")) {

                            // With no loans there is nothing to render, so the screen toasts and
                            // closes.
                            App.showToast(LoanStatements.this, "You have no loan record available");
                            finish();
                        }
                        else {
                            // Renders the body as UTF-8 HTML with a null base URL.
                            webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override

                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors close the screen after App.error reports them.
                        dismissDialog();
                        App.error(error, LoanStatements.this);
                        finish();
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parameters = new HashMap<String, String>();

                parameters.put("phone", phone);
                parameters.put("uniqid", uniqueId);
                // The type value is the same on every request from this screen.
                parameters.put("type", "cashadvance");
                return parameters;
            }

        };

        // Clearing the shared queue's cache and disabling caching for this request force a fresh
        // statement on every visit.
        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        // 50000 ms timeout, one retry, multiplier 1: on retry Volley adds timeout × multiplier, so
        // the second attempt waits up to 100000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a new non-cancelable dialog on each call and overwrites the field, so only the latest
     * dialog can be dismissed.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Not null-guarded: it relies on showDialog having run, which onCreate does before GetData.
     */
    public void dismissDialog() {
        pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow closes the screen and returns to whatever started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }


    }
}
