/*
 * Takes the phone and PIN, checks that neither is empty, and posts them to SIGN_IN_URL. When the
 * reply is a JSON array, it stores the first element's Name and Phone through RealmUtils and marks
 * the member as logged in and welcomed. It also makes the PIN the lock screen's passcode and opens
 * Home. A progress dialog is shown before the request, dismissed on each callback path, and
 * dismissed again in onDestroy.
 */
package tormetra.mobile.apps.gncc.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Sign-in for a device that passed SignIn's device and version checks. Same request and handling
 * as SignIn.signIn.
 */
public class PoweredSignIn extends AppCompatActivity {
    private static final String TAG = "PoweredSignIn";
    EditText phoneEditText;
    EditText pinEditText;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_powered_sign_in);

        phoneEditText = findViewById(R.id.powered_phone);
        pinEditText = findViewById(R.id.powered_pin);
        Button signIn = findViewById(R.id.powered_sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The connection is checked first; while offline, nothing is read or sent.
        if (AppUtils.isInternetConnected(this)) {
            final String phone = phoneEditText.getText().toString();
            final String password = pinEditText.getText().toString();

            // The phone is checked before the PIN, so only one field shows an error at a time and
            // focus goes to the first empty one.
            if (phone.isEmpty()) {
                phoneEditText.setError("Enter your phone number");
                phoneEditText.requestFocus();
            } else if (password.isEmpty()) {
                pinEditText.setError("Enter your account pin");
                pinEditText.requestFocus();
            } else {
                showDialog();
                // phone and password are final so the listener and getParams can capture them.
                StringRequest recequest = new StringRequest(Request.Method.POST, EndPoints.SIGN_IN_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG, "onResponse: CHECKER:: " + response);
                                try {
                                    // The reply must be a JSON array whose element 0 has "Name"
                                    // and "Phone". An empty array "[]", an object reply or a
                                    // missing key throws a JSONException, which leads to the catch
                                    // and its sign-in failed toast.
                                    JSONArray result = new JSONArray(response);
                                    String fullName = result.getJSONObject(0).getString("Name");
                                    String number = result.getJSONObject(0).getString("Phone");
                                    // Stores the server's Phone rather than the typed text; later
                                    // requests read it back through RealmUtils.getPhoneNumber.
                                    RealmUtils.setPhoneNumber(number);
                                    RealmUtils.setFullName(fullName);
                                    RealmUtils.setLoggedIn(true);
                                    RealmUtils.setWelcomed(true);
                                    // The typed PIN becomes the passcode of the lock that
                                    // App.onCreate enabled, and setPassCode(true) records that one
                                    // is set.
                                    LockManager.getInstance().getAppLock().setPasscode(password);
                                    RealmUtils.setPassCode(true);
                                    // The dialog is dismissed before finish() so no window is left
                                    // attached, and finish() keeps Back from returning here.
                                    startActivity(new Intent(PoweredSignIn.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                    dismissDialog();
                                    finish();
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: CHECKER::EXCE " + e.getMessage());
                                    dismissDialog();
                                    App.showToast(PoweredSignIn.this, "Sign in failed. Please ensure you have entered the correct details and try again");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This path only logs through App.postError, so the user sees the dialog
                        // close with no message.
                        dismissDialog();
                        App.postError(error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> pams = new HashMap<>();
                        pams.put("phone", phone);
                        pams.put("password", password);
                        return pams;
                    }
                };
                // Unlike App.send, this path does not clear the queue's cache or turn caching off.
                // It sets its own policy: a 50 s timeout, one retry and a backoff of 1.
                RequestQueue rqueue = App.requestQueue();
                recequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
                rqueue.add(recequest);
            }
        } else {
            AppUtils.noInternet(this, "An active internet connection is required to sign in.", false);
        }
    }

    public void showDialog() {
        // No dialog is created while the activity is finishing. pDialog then keeps its previous
        // value, which dismissDialog handles.
        if (!isFinishing()) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }

    public void dismissDialog() {
        // Safe to call before any dialog has been created, as the null check covers it.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the activity ends while a request is pending.
        dismissDialog();
    }
}
