/*
 * Fetches the member's share statements by phone number from the server and shows them in a
 * RecyclerView in pages of 15. onCreate shows a progress dialog and calls loadShares; the response
 * is parsed with Gson into shares, the first page goes into a new StatementsAdapter, and
 * nextPosition marks the first row not yet shown. Pulling up at the bottom of the
 * SwipyRefreshLayout appends up to 15 more rows from shares. A server error, a body containing the
 * pdoexception text, an empty list, or a parse failure closes the activity with a toast.
 */
package tormetra.mobile.apps.gncc.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.adapters.StatementsAdapter;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.models.Share;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class SharesStatements extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,SwipyRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    private SwipyRefreshLayout refreshLayout;

    private StatementsAdapter adapter;
    /**
     * The full parsed list; the adapter holds only the rows shown so far, and onRefresh copies
     * further rows from here.
     */
    private ArrayList<Share> shares = new ArrayList<>();

    /**
     * Stays -1 unless more than 15 rows arrived, in which case it is set to 15; onRefresh treats
     * values below 1 as having no further pages.
     */
    private int nextPosition = -1;

    private ProgressDialog pDialog;
    WebView webView;
    AlertDialog alertDialog;
    Context context;
    SharedPreferences sharedPreferences;
    /**
     * Filled in onCreate after loadShares has started; loadShares reads the phone from RealmUtils
     * itself rather than from this field.
     */
    String phone="",uniqueId="";

    public SharesStatements() {
        // Gives the activity an empty adapter before any data arrives. The response listener in
        // loadShares replaces it once the response is parsed.
        adapter = new StatementsAdapter(new ArrayList<Share>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shares_statements);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        TextView header1 = findViewById(R.id.loanstats001);
        header1.setText("Share statements");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        recyclerView = findViewById(R.id.rv_shares);
        refreshLayout = findViewById(R.id.refresh);
        // Registers the Swipy callback, since refreshLayout is a SwipyRefreshLayout.
        refreshLayout.setOnRefreshListener(this);

        showDialog();
        loadShares();
        phone = RealmUtils.getPhoneNumber();
        uniqueId = RealmUtils.getDeviceUniqueId();

    }

    private void loadShares() {
        Log.e(App.TAG, "loadShares: shares url is " + EndPoints.SHARES_URL );
        // The query is built as SHARES_URL followed directly by "phone=" and the number.
        StringRequest sharesRequest = new StringRequest(Request.Method.GET, EndPoints.SHARES_URL +"phone=" + RealmUtils.getPhoneNumber(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TotalAMount ->", response);
                        dismissDialog();
                        // The pdoexception check comes first, so a body containing that text
                        // closes the screen even when it is not empty.
                        if (response.contains(getString(R.string.pdoexception))) {
                            dismissDialog();
                            App.showToast(SharesStatements.this, getString(R.string.oops));
                            finish();
                        } else if (!response.isEmpty() && !response.equalsIgnoreCase("[]")) {

                            try
                            {
                                Type shareListType = new TypeToken<List<Share>>() {
                                }.getType();

                                shares = new Gson().fromJson(response, shareListType);

                                // Show the first page of 15; the rest is added when pulling up from the bottom
                                if (shares.size() > 15) {
                                    // Copies the first 15 rows into a separate list. For example,
                                    // with 40 rows, the adapter gets indexes 0 to 14 and
                                    // nextPosition becomes 15.
                                    adapter = new StatementsAdapter(new ArrayList<>(shares.subList(0,15)));

                                    nextPosition= 15;
                                }
                                else
                                {

                                    // With 15 rows or fewer, the adapter gets every row and
                                    // nextPosition stays -1, so pulling up adds nothing.
                                    adapter = new StatementsAdapter(shares);
                                }
                                recyclerView.setAdapter(adapter);

                            }
                            catch (Exception e)
                            {
                                // A parse failure or any other exception here shows a toast and
                                // closes the screen.
                                e.printStackTrace();
                                App.showToast(SharesStatements.this, "An error has occurred retrieving your shares.Please try again later.");
                                finish();
                            }

                        } else {
                            dismissDialog();
                            App.showToast(SharesStatements.this, "No statements available.");
                            finish();
                        }


                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network error closes the screen after a toast.
                        dismissDialog();
                        App.showToast(SharesStatements.this, "Unable to retrieve your statements.");
                        finish();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // No body parameters are sent; the phone travels in the URL.
                Map<String, String> param = new HashMap<>();

                return param;
            }
        };
        RequestQueue requestQueue = App.requestQueue();
        // Clears the shared queue's cache and turns caching off for this request, so each open
        // fetches the statements fresh, with a 50000 ms first timeout.
        requestQueue.getCache().clear();
        sharesRequest.setShouldCache(false);
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sharesRequest.setRetryPolicy(policy);
        requestQueue.add(sharesRequest);
    }

    public void showDialog() {
        pDialog = new ProgressDialog(SharesStatements.this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Dismisses without a null check, so it relies on showDialog having run first, as onCreate
     * ensures.
     */
    public void dismissDialog() {
        pDialog.dismiss();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            if (nextPosition >= 1) {
                int count = 0;
                // Appends rows starting at nextPosition, at most 15 per pull, and advances
                // nextPosition with each one. With 40 rows, the first pull adds indexes 15 to 29
                // and leaves nextPosition at 30, the next adds 30 to 39 and stops at the list's
                // end, and later pulls add nothing.
                for (int i = nextPosition; i < shares.size(); i++) {

                    adapter.addItem(shares.get(i));
                    ++count;
                    ++nextPosition;
                    if (count == 15)
                        break;
                }
                // The spinner is stopped in both branches so that it never stays spinning after a
                // pull.
                refreshLayout.setRefreshing(false);
            }
            else
            {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
