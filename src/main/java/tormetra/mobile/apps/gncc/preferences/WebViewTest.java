/*
 * Screen that fetches the amount a user qualifies for and posts a rounded figure back. onCreate
 * binds the views, opens the preferences and calls getAmount. If its reply is a bare number, the
 * listener rounds it down to the hundred into roundedAmount and shows it. The proceed button
 * passes roundedAmount to postAmount. On a "success" reply, postAmount stores the posted text
 * under KEY_PREQUALIFIED_AMOUNT and opens the screen named under KEY_AM_FROM_RETURN. Both requests
 * use App's shared Volley queue with caching off, and both share the one progress dialog managed
 * by showDialog and dismissDialog.
 */
package tormetra.mobile.apps.gncc.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.loans.LoanTypes;
import tormetra.mobile.apps.gncc.shopping.ShoppingOffer;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class WebViewTest extends AppCompatActivity {


     String limitAmount ="0";
    AppCompatButton proceedButton;
    TextView qualifyText,welcomeText;
    LinearLayout amountLayout;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    double amount=0.0, amount2=0.0, amount3=0.0,origamount=0.0;
    double num = 0, range=0,roundedAmount=7067;
    /**
     * Set together in getAmount's numeric branch, where fPart is derived as roundedAmount minus
     * iPart.
     */
    double iPart, fPart;
    String AMountPrefix="Kshs. ",PostAmount="", totalloans="";
    private WebView webView;
    private ProgressBar progressBar;
    ProgressDialog pDialog;
    AlertDialog alertDialog;

    private ImageView imgHeader;
    /**
     * Tag for postAmount's response log.
     */
    private static final String TAG = WebViewTest.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
       // getAmount calls showDialog again. Because showDialog reuses the single pDialog, that
       // second call does not stack another dialog.
       showDialog();
        setTitle("");
        // Opened before getAmount is queued. postAmount's success listener both reads and writes
        // this file.
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        amountLayout=findViewById(R.id.texw1sdd);
        amountLayout.setVisibility(View.GONE);
        qualifyText=findViewById(R.id.txtQualify);
        proceedButton=findViewById(R.id.BnProcd);
        welcomeText=findViewById(R.id.welcome);
        String   splitName[]=RealmUtils.getFullName().toUpperCase().split("\\ ");
        Log.d("UNIQUE", RealmUtils.getDeviceUniqueId());
        getAmount();
        // Still logs 0.0, because getAmount only queues the request and amount is set later in its
        // listener.
        Log.d("Response is ->", Double.toString(amount));
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the rounded figure held in roundedAmount. Until getAmount's response
                // arrives, roundedAmount keeps its field initializer.
                postAmount(Double.toString(roundedAmount));

            }
        });


    }
    /**
     * Sends the amount with the phone number and device id to INSERT_PREBORROW_URL. Text without a
     * decimal point gets ".0" appended, so "7000" becomes "7000.0", while Double.toString output
     * such as "7000.0" passes unchanged.
     */
    private void postAmount(String amount)
    {  final String postedAmount;
        if(!amount.contains("."))
            postedAmount=amount+".0";
        else
            postedAmount=amount;
        showDialog();




        final StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.INSERT_PREBORROW_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e(TAG, "onResponse: response of post amount is "+response);

                if(response.contains(getString(R.string.pdoexception))){

                    App.failed(WebViewTest.this,true);
                }else if(response.contains(getString(R.string.pdoexception))){
                    App.failed(WebViewTest.this,true);
                }
                else if(response.equalsIgnoreCase("success")){

                    // Defaults to "" when the key was never written, which leads to Home.
                    String returnScreen=sharedPreferences.getString(StoredPreferences.KEY_AM_FROM_RETURN,"");

                    Intent intent;
                    if(returnScreen.equalsIgnoreCase("")||returnScreen.length()<=0){
                        intent = new Intent(WebViewTest.this, Home.class);

                    }else {
                        if(returnScreen.equalsIgnoreCase("ShoppingOffer")){
                            intent = new Intent(WebViewTest.this, ShoppingOffer.class);
                        }
                        else if(returnScreen.equalsIgnoreCase("LoanTypes")){
                            intent = new Intent(WebViewTest.this, LoanTypes.class);
                        }
                        else {
                            intent = new Intent(WebViewTest.this, Home.class);
                        }

                    }



                    // Written before startActivity. apply updates the in-memory preferences at
                    // once, so the next screen sees the value even though the disk write happens
                    // later.
                    sharedPreferences.edit().putString(StoredPreferences.KEY_PREQUALIFIED_AMOUNT,postedAmount).apply();

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // Must run before finish(), because dismissDialog does nothing once
                    // isFinishing() is true.
                    dismissDialog();
                    // Removes this screen so Back does not return to it.
                    finish();


                }else{
                    dismissDialog();
                    App.showToast(WebViewTest.this,response);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {



                dismissDialog();
                VolleyError loggedError=error;


                // When the server sent a body, its bytes decoded as text replace the error
                // message, but only for the log line. The user still sees App.failed either way.
                if (error.networkResponse != null && error.networkResponse.data != null){
                    loggedError = new VolleyError(new String(error.networkResponse.data));
                }
                App.failed(WebViewTest.this);
                VolleyLog.d("Erroros are ", "Error: " + loggedError.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("amount",postedAmount);
                return params;
            }

        };

        RequestQueue requestQueue=App.requestQueue();
        // Clears the whole shared queue's cache, not just this request's entry.
        requestQueue.getCache().clear();

        strReq.setShouldCache(false);


        // Timeout of 50000 ms with one retry. Volley raises the timeout by timeout times the 1.0
        // multiplier, so the retry waits 100000 ms, and the error listener can take about 150 s to
        // fire.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0f));
        requestQueue.add(strReq);

    }

    /**
     * Asks FETCH_AMOUNT_URL for the qualifying amount, sending only phone and device id. Volley
     * delivers the reply on the main thread, so the listener can update views directly.
     */
    private void getAmount() {

        showDialog();


        Log.e("WebView", "getAmount: GETTING AMOUNT");

        final StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.FETCH_AMOUNT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed before the reply is checked, so the dialog also closes on the
                // non-numeric path. The later call in the numeric branch does nothing more.
                dismissDialog();


                Log.d("Pesa ni ngapi? ->",response);
                String reponsearray[];
                  reponsearray = response.split("#");
               // Only a bare number (blanks around it allowed) is an amount. Any other reply,
               // even one with digits in it, is shown as a toast instead.
               if(response.trim().matches("-?\\d+(\\.\\d+)?"))
                    {
                        amountLayout.setVisibility(View.VISIBLE);

                        Log.d("Working amount::", response);
                        try
                        {
                            amount = Double.parseDouble(response.trim());
                        }
                        catch (NumberFormatException e)
                        {
                            Log.d("Exception", e.getMessage());
                        }



                        // Both branches round the same way. Only above 3000 is limitAmount
                        // updated; otherwise it stays "0".
                        if(amount>3000)
                        {
                            origamount=amount;
                            // round down to the nearest hundred
                            roundedAmount = origamount;
                            // Subtracting the remainder rounds toward zero. For example, 7067.5 %
                            // 100 is 67.5, giving 7000.0, while -250 % 100 is -50, giving -200.0.
                            roundedAmount -= (roundedAmount % 100.00);

                            System.out.println(roundedAmount);
                            // Double.toString keeps the decimal, so the text reads e.g. "Kshs.
                            // 7000.0 !!!".
                            qualifyText.setText(String.format("\nYou qualify for up to %s%s !!!", AMountPrefix, Double.toString(roundedAmount)));
                            limitAmount =Double.toString(roundedAmount);
                            // Splits roundedAmount into a third rounded down and the rest. For
                            // 7000, range is 2333.33, iPart is 2300 and fPart is 4700.
                            range=roundedAmount/3;
                            Log.d("Range is ", Double.toString(range));
                            iPart=(range-(range%100));
                            fPart=roundedAmount-iPart;
                            System.out.println(fPart);
                            Log.d("Amount 2",Double.toString(fPart));
                            System.out.println(roundedAmount-fPart);
                            Log.d("Amount 2",Double.toString(roundedAmount-fPart));

                        }
                        else {
                            // Covers amounts up to 3000, including zero and negatives. 2950
                            // becomes 2900.
                            origamount=amount;
                            roundedAmount = origamount;
                            roundedAmount -= (roundedAmount % 100.00);

                            System.out.println(roundedAmount);
                            qualifyText.setText("\nYou qualify for up to " + AMountPrefix + Double.toString(roundedAmount) + " !!!");
                            range=roundedAmount/3;
                            Log.d("Range is ", Double.toString(range));
                            // For 2900, range is 966.67, iPart is 900 and fPart is 2000.
                            iPart=(range-(range%100));
                            fPart=roundedAmount-iPart;
                            System.out.println(fPart);
                            Log.d("Amount 2",Double.toString(fPart));
                        }


                        dismissDialog();












                    }else{
                        // Leaves amountLayout hidden and roundedAmount at its initial value, so
                        // the proceed button still posts that value.
                        App.showToast(getBaseContext(),response);
                    }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialog();
                error.printStackTrace();
                Log.d("Web","error is "+error.getMessage());
                VolleyError loggedError=error;


                // Same body-to-message substitution as in postAmount, used only for logging.
                if (error.networkResponse != null && error.networkResponse.data != null){
                    loggedError = new VolleyError(new String(error.networkResponse.data));
                }
                App.failed(WebViewTest.this);
                VolleyLog.d("Errors are ", "Error: " + loggedError.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());

                return params;
            }

        };

        // Each call uses the app's one queue, and the cache is cleared so a stored response is
        // never reused.
        RequestQueue queue=App.requestQueue();
        queue.getCache().clear();
        strReq.setShouldCache(false);
        // Same policy as postAmount: one retry, 50000 ms then 100000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0f));
        queue.add(strReq);
    }


    /**
     * Creates the dialog once and reuses it afterwards. It cannot be cancelled by Back or by an
     * outside touch, so only a listener's dismissDialog closes it.
     */
    public void showDialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
        }

        pDialog.show();
    }


    /**
     * Skips the dismiss once the activity is finishing.
     */
    public void dismissDialog() {
        if (pDialog != null && !isFinishing()) {
            pDialog.dismiss();
        }
    }









    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }





}
