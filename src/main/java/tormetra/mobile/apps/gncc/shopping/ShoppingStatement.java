/*
 * Shows the user's shopping statement as server-rendered HTML. onCreate sets up the WebView for
 * readable, wide pages, reads the phone number and device id once, and then calls GetData. GetData
 * posts those values with type "shopping" to SHOP_STAT_URL and loads the HTML reply straight into
 * the WebView. There is no progress dialog; on failure App.error handles the error.
 */
package tormetra.mobile.apps.gncc.shopping;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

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

public class ShoppingStatement extends AppCompatActivity {
WebView webView;
    SharedPreferences sharedPreferences;
    /**
     * Filled in onCreate before GetData runs, so getParams reads the values taken at screen
     * creation rather than reading them again per request.
     */
    String phone = "";String uniqueId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_statement);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);
        webView = findViewById(R.id.shopstatementweb);
        // JavaScript and DOM storage are enabled so that scripted statement HTML can run inside
        // the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollContainer(true);
        // Together with setUseWideViewPort below, this zooms the page out so its full width fits
        // the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setUseWideViewPort(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        // LARGEST scales text to 200%, which offsets the zoomed-out overview layout.
        webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        webView.setBackgroundColor(Color.WHITE);
        phone =  RealmUtils.getPhoneNumber();
        uniqueId =  RealmUtils.getDeviceUniqueId();
        GetData();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests the statement and, on reply, replaces the WebView's content. Each call sends a
     * fresh request, because caching is turned off below.
     */
    private void GetData() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.SHOP_STAT_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("ShoppingStatement","onResponse: response is: "+response);

                // Volley delivers responses on the main thread, so the view can be updated here. A
                // null base URL makes relative links in the HTML resolve against about:blank.
                webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                App.error(error,ShoppingStatement.this);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("phone", phone);
                params.put("uniqid", uniqueId);
                // The "shopping" type selects which statement the endpoint returns, as the phone
                // and device id alone do not.
                params.put("type", "shopping");
                return params;
            }

        };

        // Adding request to request queue
        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        strReq.setShouldCache(false);

        // Same policy as in ShoppingOptions: 50 000 ms, then one retry at 100 000 ms, so about 150
        // s before the error handler runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(strReq);
    }

}
