/*
 * Runs the loan-request flow, starting from a chooser dialog and going through a chain of POST
 * requests to the app's server, then opens the next screen or shows a message. Choosing the
 * instant loan calls checkLoans. A plain "success" reply there leads to CheckPreQualif, and that
 * step leads to CheckApproval. Each step starts only from the previous step's response listener,
 * so the checks always run in that order. Choosing the shopping loan calls getOfferAmount, whose
 * reply either opens SelectSupermarket or offers to start the same chain. One progress dialog is
 * shown at the first request, stays up across the chain and is closed by whichever branch ends it.
 */
package tormetra.mobile.apps.gncc.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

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
import tormetra.mobile.apps.gncc.dashboard.SalaryActivity;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.loans.BorrowLoan;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.shopping.SelectSupermarket;

public class LoanUtils {
    /**
     * Holds the last array parsed from a reply: "shoppingoffer" in getOfferAmount or
     * "approvalstatus" in CheckApproval. Both overwrite it, and it stays null until a reply is
     * parsed.
     */
    JSONArray offers = null;
    SharedPreferences sharedPreferences;
    ProgressDialog pDialog;
    /**
     * Every dialog, toast, intent and preferences write goes through this activity, and this
     * object keeps a reference to it for its whole life.
     */
    Activity activity;
    private static final String TAG = LoanUtils.class.getSimpleName();

    public LoanUtils(Activity activity) {
        // The flow writes "offeramount", "shoppinghadid" and "emanation" into this file.
        sharedPreferences = activity.getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        this.activity = activity;

        // One progress dialog is shared by every request made through this object. It cannot be
        // cancelled by the user, so only dismissDialog closes it.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a title-less dialog with a two-cell grid. Tapping index 0 starts the instant-loan
     * checks, and any other index fetches the shopping offer. The label and icon arrays reach
     * CustomGrid by position, so their order must match the index test in the click listener.
     */
    public void showLoanDialog() {
        final String[] loanOptions = new String[]{"Instant loan".toUpperCase(), "Shopping loan".toUpperCase()};
        final Dialog dialog = new Dialog(this.activity);

        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View alertLayout = inflater.inflate(R.layout.loans_layout, null, false);

        CustomGrid adapter = new CustomGrid(this.activity, loanOptions, new int[]{R.drawable.normalloan, R.drawable.requestc});
        GridView gridView = alertLayout.findViewById(R.id.grid1);
        gridView.setAdapter(adapter);
        gridView.setHorizontalSpacing(App.space);
        gridView.setVerticalSpacing(App.space);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chooser is closed before the request starts, so the progress dialog shown by
                // the next call is the only dialog left on screen.
                dialog.dismiss();
                if(i == 0) {
                    //Instant Loan
                    checkLoans("normal", true);
                } else {
                    getOfferAmount();
                }
            }
        });

        // requestWindowFeature must run before setContentView, or the window throws. With the
        // title bar removed, the title set on the next line does not appear.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle("Loan");
        dialog.setContentView(alertLayout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The width is set on the window's attribute object before show(), so the grid can span
        // the screen width instead of wrapping its content.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
    }

    /**
     * Posts the phone number and device id to CHECK_AMOUNT_URL. When success is 1, it acts on each
     * "shoppingoffer" entry according to its loandisbursed and loanapproved flags. Example: amount
     * "5000" with disbursed "0" and approved "1" opens SelectSupermarket. Amount "5000" with
     * disbursed "1" shows the unpaid-loan toast and stops. Any other success value offers to start
     * checkLoans instead.
     */
    public void getOfferAmount() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.CHECK_AMOUNT_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.d("Response is ->", response);
                    JSONObject jObj = new JSONObject(response);
                    // getInt throws if "success" is missing or not a number. The catch block below
                    // then closes the dialog and shows the generic error toast.
                    int success = jObj.getInt("success");

                    if (success == 1) {
                        offers = jObj.getJSONArray("shoppingoffer");
                        for (int i = 0; i < offers.length(); i++) {
                            JSONObject c2 = offers.getJSONObject(i);
                            String amount = c2.getString("amount");
                            String loandisbursed = c2.getString("loandisbursed");
                            String loanapproved = c2.getString("loanapproved");

                            // The amount is saved for every entry before the checks run. With
                            // several entries, the stored value is the last one read, unless a
                            // return ends the loop first.
                            sharedPreferences.edit().putString(StoredPreferences.KEY_OFFER_AMOUNT, amount).apply();

                            // An amount of "0" skips all three cases, so the loop moves on to the
                            // next entry.
                            if (amount != null && !amount.equalsIgnoreCase("0")) {
                                Log.d("Disbursed",loandisbursed);
                                if (loandisbursed.equalsIgnoreCase("1")) {
                                    dismissDialog();
                                    App.showToast(activity, "You Already have an existing and unpaid shopping loan.Kindly repay that loan first.");
                                    // return leaves onResponse, which skips the remaining entries
                                    // and the dismiss after the loop. The dialog was already
                                    // closed two lines above.
                                    return;
                                }
                                else if (loandisbursed.equalsIgnoreCase("0") && loanapproved.equalsIgnoreCase("0")){
                                    dismissDialog();
                                    App.showToast(activity, "Your application has not been fully processed. You will be notified once the review process is completed.");
                                    return;
                                }
                                else if (loandisbursed.equalsIgnoreCase("0") && loanapproved.equalsIgnoreCase("1")){
                                    dismissDialog();
                                    Intent intent=new Intent(activity, SelectSupermarket.class);
                                    // commit() writes the "SHOPADVANCE" source synchronously
                                    // before the activity starts. This branch does not return, so
                                    // later entries are still checked.
                                    sharedPreferences.edit().putString(StoredPreferences.KEY_SHOP_FROM, "SHOPADVANCE").commit();
                                    activity.startActivity(intent);
                                }
                            }
                        }
                        // This line is reached when no entry caused a return, including when the
                        // list is empty.
                        dismissDialog();
                    } else {
                        // Any success value other than 1 is read as no shopping loan on record.
                        // The progress dialog is closed, and a non-cancelable alert lets the user
                        // start the loan chain or cancel.
                        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                .setPositiveButton("Request loan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // instant is passed as true. If the chain reaches
                                        // CheckApproval and finds no loan, it therefore opens
                                        // BorrowLoan rather than SalaryActivity.
                                        checkLoans("test", true);
                                    }
                                })
                                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setMessage("You haven't requested for a shopping loan.kindly do so to proceed.")
                                .setTitle("Request failed")
                                .setCancelable(false)
                                .create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        dismissDialog();
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    // This catch covers malformed JSON and any missing key read by the getInt,
                    // getJSONArray or getString calls above.
                    e.printStackTrace();
                    dismissDialog();
                    App.showToast(activity, "An error occurred, please try again later.");
                    Log.e(TAG, "onResponse: json exception. error is "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // error1 takes the server's response body as its message when one exists. It is
                // used only in the log line; the user sees the generic App.failed message.
                VolleyError error1 = error;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    error1 = new VolleyError(new String(error.networkResponse.data));
                }
                App.failed(activity, false);

                VolleyLog.d("Erroros are " ,"Error: " + error1.getMessage());

            }
        }) {

            /**
             * Passing the request params
             * */
            @Override
            protected Map<String, String> getParams() {
                // getParams reads the phone number and device id from RealmUtils each time Volley
                // builds the request body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                return params;
            }

        };

        // Each call uses the app's one queue. With DefaultRetryPolicy(50000, 1, 1.0f), the first
        // attempt waits 50 s and the single retry waits 100 s (50 s plus 50 s × 1.0). The error
        // listener can therefore fire about 150 s after the call.
        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000 , 1, 1.0f));
        queue.add(strReq);
    }

    /**
     * First link of the chain. It shows the progress dialog, posts the phone number and device id,
     * and accepts only a body equal to "success", ignoring case. Any other body is shown to the
     * user as a toast exactly as the server sent it, and instant is carried down to pick the final
     * screen.
     */
    public void checkLoans(final String type, boolean instant) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.CHECK_EXISTING_LOANS_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "checkLoans() -> "+response);
                if(response.equalsIgnoreCase("success")){
                    // The return marker "LoanTypes" is written with commit(), so it is saved
                    // synchronously before the next request is queued.
                    sharedPreferences.edit().putString(StoredPreferences.KEY_AM_FROM_RETURN,"LoanTypes").commit();
                    // The progress dialog is left up here. CheckPreQualif never shows it again and
                    // relies on it still being visible.
                    CheckPreQualif(instant);
                } else {
                    dismissDialog();
                    App.showToast(activity, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                VolleyError error2 = error;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    error2 = new VolleyError(new String(error.networkResponse.data));
                }
                // App.error receives the error rebuilt from the response body when the server sent
                // one, and the original VolleyError otherwise.
                App.error(error2, activity);
                VolleyLog.d("Erroros are ", "Error: " + error2.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Here the phone number goes under the key "username", while the other requests in
                // this class send it as "phone".
                params.put("username", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());

                return params;
            }

        };

        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000 , 1, 1.0f));
        queue.add(strReq);
    }

    /**
     * Second link of the chain. A reply equal to "no record exists", in any case, ends the flow
     * with a toast and a return to the home screen. Any other body, including an error text,
     * passes on to CheckApproval.
     */
    private void CheckPreQualif(boolean instant){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.CHECK_PREQUALIFY_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "CheckPreQualif() --> "+response);
                if(response.equalsIgnoreCase("no record exists")){
                    App.showToast(activity, "You do not qualify for a loan.");
                    AppUtils.goHome(activity);
                    dismissDialog();
                } else{
                    CheckApproval(instant);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // Unlike the other error listeners, this one passes the raw VolleyError on without
                // rebuilding its message from the response body.
                App.error(error, activity);
            }
        }) {

            /**
             * Passing the request params
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                return params;
            }

        };

        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000 , 1, 1.0f));
        queue.add(strReq);
    }

    /**
     * Last link of the chain. It posts to the same CHECK_AMOUNT_URL as getOfferAmount but reads
     * the "approvalstatus" list. An entry with amount "0" opens BorrowLoan when instant is true
     * and SalaryActivity otherwise. A non-zero amount shows a toast naming the loan type and
     * amount. Example: amount "3000" with loandisbursed "1" produces the existing-and-unpaid
     * message ending "of 3000 .Kindly repay that loan first."
     */
    private void CheckApproval(boolean instant){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.CHECK_AMOUNT_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "CheckApproval() --> "+ response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The array is read before success. A reply without "approvalstatus" therefore
                    // goes to the catch block and App.failed even when success is not 1.
                    offers = jObj.getJSONArray("approvalstatus");
                    int success = jObj.getInt("success");

                    // A success value other than 1 is treated as no loan on record, so
                    // BorrowLoan (instant) or SalaryActivity opens at once.
                    if (success != 1) {
                        if(instant) {
                            Intent intent = new Intent(activity, BorrowLoan.class);
                            activity.startActivity(intent);
                            dismissDialog();
                        } else {
                            Intent intent = new Intent(activity, SalaryActivity.class);
                            activity.startActivity(intent);
                            dismissDialog();
                        }
                    } else {

                        // The loop has no break, so every entry is handled. Each zero-amount entry
                        // starts its activity, and each other entry shows its toast.
                        for (int i = 0; i < offers.length(); i++) {
                            JSONObject c2 = offers.getJSONObject(i);
                            String amount = c2.getString("amount");
                            String loandisbursed = c2.getString("loandisbursed");
                            String loanType = c2.getString("loantype");

                            // The amount is saved as in getOfferAmount, so the last entry's amount
                            // is the one left in preferences.
                            sharedPreferences.edit().putString(StoredPreferences.KEY_OFFER_AMOUNT, amount).apply();

                            if (amount == null || amount.equalsIgnoreCase("0")) {
                                if(instant) {
                                    Intent intent = new Intent(activity, BorrowLoan.class);
                                    activity.startActivity(intent);
                                    dismissDialog();
                                } else {
                                    Intent intent = new Intent(activity, SalaryActivity.class);
                                    activity.startActivity(intent);
                                    dismissDialog();
                                }
                            } else {
                                Log.e("Disbursed",loandisbursed);
                                // The dialog is closed before the flag test. A loandisbursed value
                                // other than "1" or "0" therefore ends with no message at all.
                                dismissDialog();
                                if (loandisbursed.equalsIgnoreCase("1")) {
                                    App.showToast(activity, "You already have an existing and unpaid "+loanType+" of "+amount+" .Kindly repay that loan first.");
                                } else if (loandisbursed.equalsIgnoreCase("0")){
                                    App.showToast(activity, "Your requested "+loanType+" of "+amount+" has not been fully processed. You will be notified once the review process is completed.");
                                }
                            }
                        }
                        // An empty list matches no entry, so the request ends here as failed.
                        if (offers.length() == 0) {
                            dismissDialog();
                            App.failed(activity, false);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and missing keys land here and end the chain with the generic
                    // failure message.
                    e.printStackTrace();
                    dismissDialog();
                    App.failed(activity, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                VolleyError error2 = error;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    error2 = new VolleyError(new String(error.networkResponse.data));
                }
                App.error(error2, activity);
            }
        }) {

            /**
             * Passing the request params
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                return params;
            }

        };

        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000 , 1, 1.0f));
        queue.add(strReq);
    }

    /**
     * Only getOfferAmount and checkLoans call this method; the later links of the chain reuse the
     * dialog that is already showing.
     */
    private void showDialog() {
        pDialog.show();
    }

    /**
     * isShowing is checked first. Paths that reach this method more than once, such as one call
     * per loop entry, therefore do nothing after the first call.
     */
    private void dismissDialog(){
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
