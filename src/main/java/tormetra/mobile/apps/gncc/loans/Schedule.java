/*
 * Fetches the user's repayment schedule as HTML and shows it in a WebView, with a pay button when
 * a schedule is shown. onCreate shows a blocking dialog, configures the WebView and stores the
 * phone number and device id. GetData then posts them to the schedule endpoint. A body containing
 * the no-loan text appears in an alert whose OK closes the screen. Any other body is rendered, and
 * a non-empty one reveals the pay button, which calls AppUtils.payLoan. Network errors go to
 * App.failed.
 */
package tormetra.mobile.apps.gncc.loans;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class Schedule extends AppCompatActivity {

    private static final String TAG = "Schedule";

    SharedPreferences sharedPreferences;

    private ProgressDialog pDialog;

    WebView webView;

    /**
     * Made visible and given a click handler only after a non-empty schedule arrives.
     */
    private MaterialButton payButton;

    String phone = "", uniqueId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        payButton = findViewById(R.id.btn_pay);

        showDialog();

        webView = findViewById(R.id.webish);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.WHITE);
        // Read into fields before GetData, because getParams uses them when the request body is
        // built.
        phone = RealmUtils.getPhoneNumber();
        uniqueId = RealmUtils.getDeviceUniqueId();
        GetData();
    }


    private void GetData() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.SCHEDULE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "Schedule is " + response);

                        // Dismissed first, so every response branch starts without the progress
                        // dialog.
                        dismissDialog();

                        if (response.contains(getString(R.string.no_loan))) {
                            AlertDialog alertDialog = new AlertDialog.Builder(Schedule.this).create();
                            alertDialog.setTitle("Loan payment");
                            // The body is parsed as HTML, so its markup shows as formatted text in
                            // the alert.
                            alertDialog.setMessage(Html.fromHtml(response));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Has no effect here, because dismissDialog checks isShowing
                                    // and the dialog was already dismissed.
                                    dismissDialog();

                                    finish();
                                }
                            });

                            alertDialog.show();
                            // The button exists only after show, so the full-width layout is
                            // applied afterwards.
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        } else {

                            webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);

                            // An empty body still loads a blank page but leaves the pay button as
                            // the layout set it.
                            if (response != null && !response.isEmpty() && !response.contains(getString(R.string.no_loan))) {
                                payButton.setVisibility(View.VISIBLE);

                                payButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        AppUtils.payLoan(Schedule.this, false);
                                    }
                                });

                            }
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override

                    public void onErrorResponse(VolleyError error) {

                        dismissDialog();

                        // Every transport or server error takes this one path, with no detail
                        // passed on.
                        App.failed(Schedule.this);

                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parameters = new HashMap<String, String>();

                parameters.put("phone", phone);
                parameters.put("uniqid", uniqueId);
                return parameters;
            }

        };

        // Clearing the cache and disabling caching make each visit fetch the current schedule.
        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        // 50000 ms timeout and one retry; with multiplier 1 the retry waits up to 100000 ms.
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

    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Guarded, so the second call from the alert's OK button does nothing.
     */
    public void dismissDialog() {
        if ((pDialog != null) && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

}
