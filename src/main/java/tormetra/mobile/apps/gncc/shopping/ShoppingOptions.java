/*
 * Lets the user choose between two shopping flows from a two-cell grid: a direct shop that records
 * SHOPPINGONLY and opens SelectSupermarket, or a shopping advance that first asks the server about
 * the user's loan. The advance path chains POST requests on the app's shared Volley queue.
 * GetOfferAmount checks for an existing offer; when the server reports none, confirming a dialog
 * runs CheckLoans, and its plain "success" reply leads on to CheckExistingOffers. Every request
 * opens a blocking progress dialog through showDialog, and every response and error handler closes
 * it through dismissDialog, so the two calls must stay paired.
 */
package tormetra.mobile.apps.gncc.shopping;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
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
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class ShoppingOptions extends AppCompatActivity {
private static final String TAG = ShoppingOptions.class.getSimpleName();
AppCompatButton getoffer,shopnow;
    SharedPreferences sharedPreferences;
    /**
     * Holds only the most recent dialog created by showDialog, so dismissDialog can close only
     * that one.
     */
    ProgressDialog pDialog;

    GridView grid;

    /**
     * Parallel to imageIds: index i gives the label and icon of grid cell i. onItemClick branches
     * on that same index, so reordering either array changes which flow a cell starts. Keep both
     * arrays the same length.
     */
    String[] labels = {
            "Shopping advance".toUpperCase(),
            "Shop Now".toUpperCase()

    } ;
int[] imageIds = {
        R.drawable.requestc,
        R.drawable.shopnow


};

JSONArray supacenter = null;
/**
 * Overwritten by each JSON reply in GetOfferAmount and CheckExistingOffers, and read only inside
 * the handler that just set it.
 */
JSONArray offers = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_options);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView getoffer =findViewById(R.id.shoppadva001);

        // ShoppingStatement opens the same preferences file.
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        // Cell i shows labels[i] and imageIds[i], so the grid has two cells, at positions 0 and 1,
        // which onItemClick handles.
        final CustomGrid adapter = new CustomGrid(this,labels,imageIds);
        grid = findViewById(R.id.grid1);

        grid.setAdapter(adapter);
        // The same App.space value is used for both gaps, so rows and columns stay evenly spaced.
        grid.setHorizontalSpacing(App.space);
        grid.setVerticalSpacing(App.space);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0, the shopping advance, does not leave this screen directly; it waits for
                // the server's answer in GetOfferAmount.
                if(position==0) GetOfferAmount();
                if(position==1){
                    // commit() writes synchronously, so both SHOPPINGONLY values are stored before
                    // startActivity runs below.
                    sharedPreferences.edit().putString(StoredPreferences.KEY_SHOP_FROM,"SHOPPINGONLY").commit();

                                    Intent i = new Intent(ShoppingOptions.this,SelectSupermarket.class);
                    sharedPreferences.edit().putString(StoredPreferences.KEY_SHOPPING_TYPE,"SHOPPINGONLY").commit();
                    startActivity(i);
                }

            }
        });

    }

    /**
     * Asks the server whether the user may take a shopping loan, sending the phone number under
     * the key "username" rather than "phone". The loanType argument is not sent. It is reached
     * only from the "Request loan" button in GetOfferAmount's dialog.
     */
    private void CheckLoans(final String loanType) {

        showDialog();
                StringRequest shoploansrequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_EXISTING_LOANS_URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        Log.d("Response is ->",response);
                        // This reply is plain text, not JSON: only the word "success", in any
                        // letter case, moves on to CheckExistingOffers.
                        if(response.equalsIgnoreCase("success")){
                            CheckExistingOffers();
                        }else {
                            // Any other reply text is shown to the user unchanged, as the reason
                            // the loan cannot be requested.
                            App.showToast(ShoppingOptions.this,response);
                        }







                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        VolleyError error2 = error;

                        // When the server sent an error body, its bytes become the logged message;
                        // otherwise the original Volley error is logged. The user is told through
                        // App.failed either way.
                        if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                            error2 = new VolleyError(new String(error.networkResponse.data));

                        }
                        App.failed(ShoppingOptions.this);
                        VolleyLog.d("Erroros are ", "Error: " + error2.getMessage());
                    }
                }){

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username",  RealmUtils.getPhoneNumber());
                        params.put("uniqid",  RealmUtils.getDeviceUniqueId());
                        return params;
                    }
                };

                // Each call uses the app's one queue and empties its cache.
                RequestQueue queue = App.requestQueue();
                queue.getCache().clear();
                shoploansrequest.setShouldCache(false);

                // Waits 50 000 ms, retries once, and with a multiplier of 1.0 the retry's timeout
                // grows to 100 000 ms, so a silent server keeps the dialog up for about 150 s in
                // all.
                shoploansrequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                queue.add(shoploansrequest);

            }

    /**
     * Reads the user's offer after CheckLoans reports success. A success value of 1 means an offer
     * already exists and only toasts are shown; any other value opens ShoppingOffer so the user
     * can take up a new offer.
     */
    public void CheckExistingOffers(){
        showDialog();
                StringRequest offerrequestt = new StringRequest(Request.Method.POST, EndPoints.CHECK_AMOUNT_URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so it closes even when
                            // parsing throws. A reply that cannot be read is shown as an error
                            // toast.
                            dismissDialog();
                            Log.d("Response is ->",response);
                            JSONObject jobj = new JSONObject(response);
                            offers =
                                    jobj.getJSONArray("shoppingoffer");
                            // Parsing throws if either "shoppingoffer" or "success" is missing,
                            // and that case ends in the catch below.
                            int success = jobj.getInt("success");

                            if (success == 1) {
                                for (int i = 0; i < offers.length(); i++) {
                                    JSONObject offer = offers.getJSONObject(i);

                                    String amount = offer.getString("amount");
                                    String disbursed = offer.getString("loandisbursed");
                                    String approved = offer.getString("loanapproved");
                                    // apply() is asynchronous, and each entry overwrites the last,
                                    // so after the loop the stored amount is that of the final
                                    // offer, even when it is "0".
                                    sharedPreferences.edit().putString(StoredPreferences.KEY_OFFER_AMOUNT,amount).apply();
                                if(amount!=null&&!amount.equalsIgnoreCase("0")) {
                                   Log.d("Disbursed",disbursed);

                                  // Only loanapproved decides the message here: "1" means an
                                  // unpaid loan and "0" a pending review. Any other value, or an
                                  // amount of "0", shows nothing.
                                  if(approved.equalsIgnoreCase("1")) {
                                      App.showToast(getApplicationContext(), "You Already have an existing and unpaid shopping loan.Kindly repay that loan first.");
                                } else if(approved.equalsIgnoreCase("0")) {
                                      App.showToast(getApplicationContext(), "Your application has not been fully processed. You will be notified once the review process is completed.");
                                }

                                }
                                }
                            }else{
                                       // No existing offer was reported, so the user goes on to
                                       // the offer screen.
                                       Intent i = new Intent(ShoppingOptions.this,ShoppingOffer.class);
                                       startActivity(i);
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                            // Covers malformed JSON and missing keys alike with a single generic
                            // message.
                            App.showToast(ShoppingOptions.this,"An error occurred, please try again later.");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        VolleyError error2 = error;

                        if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                            error2 = new VolleyError(new String(error.networkResponse.data));

                        }
                        App.failed(ShoppingOptions.this);
                        VolleyLog.d("Erroros are ", "Error: " + error2.getMessage());
                    }
                }){

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("phone",RealmUtils.getPhoneNumber());
                        params.put("uniqid",RealmUtils.getDeviceUniqueId());
                        return params;
                    }
                };

                RequestQueue queue = App.requestQueue();
                queue.getCache().clear();
                offerrequestt.setShouldCache(false);

                offerrequestt.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                queue.add(offerrequestt);

    }

    /**
     * Starts the shopping-advance flow from grid cell 0 by asking the server whether the user
     * already holds a shopping loan offer. The reply decides among a toast, moving on to
     * SelectSupermarket, or a dialog that offers to request a loan through CheckLoans.
     */
    public void GetOfferAmount() {
        showDialog();
        StringRequest offerrequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_SHOPPING_LOAN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();

                try {
                    Log.d("Response is ->",response);
                    JSONObject jobj = new JSONObject(response);
                    // The array is read before "success", so a reply without "shoppingoffer" lands
                    // in the catch even when success is 0 and the loan dialog would have applied.
                    offers =
                            jobj.getJSONArray("shoppingoffer");
                    int success = jobj.getInt("success");


                    if (success == 1) {
                        for (int i = 0; i < offers.length(); i++) {
                            JSONObject offer = offers.getJSONObject(i);

                            String amount = offer.getString("amount");
                            String disbursed = offer.getString("loandisbursed");
                            String approved = offer.getString("loanapproved");
                            // As in CheckExistingOffers, the amount of the last offer in the array
                            // is the one left in preferences.
                            sharedPreferences.edit().putString(StoredPreferences.KEY_OFFER_AMOUNT,amount).apply();
                            if(amount!=null&&!amount.equalsIgnoreCase("0")) {
                                Log.d("Disbursed",disbursed);

                                // Two flags are checked in order. Disbursed "1" blocks with an
                                // unpaid-loan message whatever the approval; with disbursed "0",
                                // approved "0" means pending and approved "1" lets the user shop.
                                // Other flag values fall through silently.
                                if(disbursed.equalsIgnoreCase("1")) {
                                    App.showToast(getApplicationContext(), "You Already have an existing and unpaid shopping loan.Kindly repay that loan first.");
                                } else if(disbursed.equalsIgnoreCase("0")&&approved.equalsIgnoreCase("0")) {
                                    App.showToast(getApplicationContext(), "Your application has not been fully processed. You will be notified once the review process is completed.");
                                }
                                else if(disbursed.equalsIgnoreCase("0")&&approved.equalsIgnoreCase("1")){
                                    // finish() comes before startActivity so that back navigation
                                    // from SelectSupermarket skips this screen. The new activity
                                    // still starts, because the context stays valid until this one
                                    // is destroyed.
                                    ShoppingOptions.this.finish();
                                    Intent intent = new Intent(ShoppingOptions.this,SelectSupermarket.class);
                                    // SHOPADVANCE marks this entry to SelectSupermarket apart from
                                    // the SHOPPINGONLY value set by grid cell 1.
                                    sharedPreferences.edit().putString(StoredPreferences.KEY_SHOP_FROM,"SHOPADVANCE").commit();
                                    startActivity(intent);
                                }

                            }
                        }


                    }
                    else  {

                        // A success value other than 1 means no shopping loan is on record. The
                        // user must either request one or cancel, because the dialog cannot be
                        // dismissed any other way.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingOptions.this)
                                .setPositiveButton("Request loan", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The earlier progress dialog was already closed at the
                                        // top of onResponse, so CheckLoans can open a fresh one
                                        // without leaving two on screen.
                                        CheckLoans("test");

                                    }
                                })
                                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setMessage("You haven't requested for a shopping loan.kindly do so to proceed.")
                                .setTitle("Request failed").setCancelable(false);
                        AlertDialog requestLoanDialog = builder.create();
                        requestLoanDialog.setCanceledOnTouchOutside(false);
                        requestLoanDialog.show();
                    }
                }

                catch(Exception e){
                    e.printStackTrace();
                    App.showToast(ShoppingOptions.this,"An error occurred, please try again later.");
                    Log.e(TAG, "onResponse: json exception. error is "+e.getMessage() );
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                VolleyError error2 = error;

                if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                    error2 = new VolleyError(new String(error.networkResponse.data));

                }
                // Unlike the other two requests, this one also shows a generic toast before
                // App.failed.
                App.showToast(ShoppingOptions.this,"An error occurred, please try again later.");
                App.failed(ShoppingOptions.this);
                VolleyLog.d("Erroros are ", "Error: " + error2.getMessage());
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone",RealmUtils.getPhoneNumber());
                params.put("uniqid",RealmUtils.getDeviceUniqueId());
                return params;
            }
        };

        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        offerrequest.setShouldCache(false);

        offerrequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(offerrequest);


    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the up arrow enabled in onCreate; it simply closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a new non-cancelable dialog on every call and replaces the field, so every call must
     * be matched by a dismissDialog before the next one.
     */
    public void showDialog() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }
    /**
     * Safe to call when no dialog was ever shown or when it is already closed; both cases are
     * skipped by the check.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    @Override
    public void onStop ()
    {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
}
