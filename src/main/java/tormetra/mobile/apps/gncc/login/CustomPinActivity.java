/*
 * Lock screen built on the lollipin AppLockActivity that checks the entered PIN against the server
 * rather than locally. verifyPIN posts the PIN, the stored device IDs and the phone to
 * CONFIRM_PIN_URL. A "success" reply saves the PIN in the LockManager and goes through
 * onPinSuccess to Home; any other reply goes to the library's PIN error path. The forgot action
 * records the reset flow in shared preferences, closes this screen, opens ResetPin and asks the
 * server for a reset SMS. verifyPIN and its listeners share the verifying flag and pDialog.
 */
package tormetra.mobile.apps.gncc.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

import java.util.HashMap;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class CustomPinActivity extends AppLockActivity {
    private ProgressDialog pDialog;
    /**
     * True while a confirm request is in flight; both listeners clear it, so the user can retry
     * after a network error.
     */
    private boolean verifying;
    private SharedPreferences sharedPreferences;

    @
            Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because showForgotDialog writes through it.
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);


    }

    @
            Override
    public void showForgotDialog() {
        // Records, under the StoredPreferences keys, that the message page was reached from the
        // PIN reset flow and leads on to ResetPin, plus the reset page's origin.
        sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_FROM, "resetpin").apply();
        sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_TO, "ResetPin").apply();
        sharedPreferences.edit().putString(StoredPreferences.KEY_RESETPINPAGE_FROM, "ShoppingOffer").apply();


        // finish only schedules destruction, so the code after it still runs, and ResetPin
        // replaces this screen instead of stacking above it.
        finish();
        Intent i = new Intent(this, ResetPin.class);
        i.putExtra(ResetPin.HOME, true);
        startActivity(i);
        // Sent after ResetPin is started; its reply only shows a toast.
        SendSms();
    }

    @
            Override
    public void onPinFailure(int attempts) {

    }

    @
            Override
    public void onPinSuccess(int attempts) {
        // Marks the session as logged in and the passcode as set before leaving the lock screen.
        RealmUtils.setLoggedIn(true);
        RealmUtils.setPassCode(true);
        finish();
        Intent i = new Intent(this, Home.class);
        // finish closes the lock screen; the flags ask Android to clear the activities above or in
        // the task as Home starts.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @
            Override
    public void verifyPIN(final String pin) {
        // Ignores further PIN entries while a request is pending, so repeated entries cannot start
        // duplicate posts.
        if (!verifying) {
            verifying = true;
            showDialog();
            StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_PIN_URL,
                    new Response.Listener<String>() {
                        @
                                Override
                        public void onResponse(String response) {
                            verifying = false;
                            // Only a case-insensitive "success" body counts. The PIN is then
                            // stored in the app lock and verification-only mode is turned off
                            // before onPinSuccess runs.
                            if (response.equalsIgnoreCase("success")) {
                                LockManager.getInstance().getAppLock().setPasscode(pin);
                                RealmUtils.setPassCode(true);
                                LockManager.getInstance().getAppLock().setOnlyVerification(false);
                                dismissDialog();
                                onPinSuccess(1);
                            } else {
                                dismissDialog();

                                // Any other body, such as an error text, is treated as a wrong
                                // PIN.
                                onPinCodeError();
                            }
                        }
                    }, new Response.ErrorListener() {
                @
                        Override
                public void onErrorResponse(VolleyError error) {
                    verifying = false;
                    dismissDialog();
                    // Transport failures are not counted as a wrong PIN; App.failed handles them.
                    App.failed(CustomPinActivity.this);
                }
            }) {
                @
                        Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it sends the request, so the Realm values are
                    // read then, not when verifyPIN is called.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pin", pin);
                    params.put("deviceid", RealmUtils.getDeviceId());
                    params.put("uniqid", RealmUtils.getDeviceUniqueId());
                    params.put("phone", RealmUtils.getPhoneNumber());
                    return params;
                }
            };
            RequestQueue requestQueue = App.requestQueue();
            // Clears the whole cache of the shared queue and disables caching for this request, so
            // a reply is never served from cache.
            requestQueue.getCache().clear();
            postRequest.setShouldCache(false);
            // Timeout in milliseconds. With Volley's default of one retry and a backoff multiplier
            // of one, the first attempt waits 50 s and the retry up to 100 s.
            int socketTimeout = 50000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            requestQueue.add(postRequest);
        }
    }

    /**
     * Requests a reset SMS for the stored phone and device. A "success" reply is silent; any other
     * body is shown to the user as sent.
     */
    private void SendSms() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.SEND_RESET_PIN_URL,
                new Response.Listener<String>() {
                    @
                            Override
                    public void onResponse(String response) {

                        if (!response.equalsIgnoreCase("success")) {
                            App.showToast(getApplicationContext(), response);
                        }
                    }
                }, new Response.ErrorListener() {
            @
                    Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // A body means the server replied with an error status, so the body is logged and
                // a generic message is shown; with no body, no response arrived and the user is
                // told to check the connection.
                if (networkResponse != null && networkResponse.data != null) {
                    App.showToast(CustomPinActivity.this, getString(R.string.oops));
                    System.out.println("Error getting info --->" + new String(networkResponse.data));

                } else {
                    App.showToast(CustomPinActivity.this, "Kindly check if you have internet access.");
                    String errorMessage = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        System.out.println("Error getting info --->" + errorMessage);
                    }
                }
            }
        }) {
            @
                    Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("phone", RealmUtils.getPhoneNumber());
                return params;
            }
        };
        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        postRequest.setShouldCache(false);
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    /**
     * Builds a new non-cancelable dialog on each call and overwrites pDialog, so dismissDialog
     * only reaches the most recent one.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(CustomPinActivity.this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Does nothing if no dialog was shown or it is already closed.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @
            Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
