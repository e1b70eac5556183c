/*
 * Screen for moving an account to a new device. validate posts the filled form (phone, PIN, names,
 * ID number, email, security answer), along with this device's ANDROID_ID and readable name, to
 * VERIFY_DETAILS_URL; on "success" it returns to SignIn. forgottenpin instead posts the phone, the
 * ID number and the stored device ID to SEND_RESET_PIN_URL_DEVICE. On "success" it records the
 * reset flow in shared preferences, saves the phone as the recovery number and opens ResetPin.
 * Both paths share the single pDialog field, and on failure they show the server's text or a
 * connection hint.
 */
package tormetra.mobile.apps.gncc.login;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class DeviceChange extends AppCompatActivity {
    /**
     * Form fields looked up in onCreate; validate and forgottenpin read them, so both need
     * onCreate to have run.
     */
    TextInputEditText PhoneNumber, LOGPIN, SURNAME, FNAME, IDNUM, EMAIL, QSNSEC, QSNANSWER;
    ProgressDialog pDialog;
    DeviceDetails dvd;
    /**
     * Written by forgottenpin and read by the getParams of SendSms when Volley sends the request,
     * so they must be set before SendSms is called.
     */
    String mpesaNumber = "", idNumber = "", deviceId = "";
    SharedPreferences sharedPreferences;
    /**
     * Filled inside validate's getParams from DeviceDetails.
     */
    String DEVNAmE = "";

    @
            Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_change);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        // getSupportActionBar is non-null here because the toolbar was installed just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);


        PhoneNumber = findViewById(R.id.dvmpesano);
        // Prefilled from the stored recovery phone and question; the user fills in the remaining
        // fields.
        PhoneNumber.setText(RealmUtils.getRecoveryPhone());

        LOGPIN = findViewById(R.id.edtdvpin);
        SURNAME = findViewById(R.id.edtdvsurname);
        FNAME = findViewById(R.id.edtdvfname);
        IDNUM = findViewById(R.id.edtdvidnum);
        EMAIL = findViewById(R.id.edtdvemail);
        QSNSEC = findViewById(R.id.edtdvmswali);
        QSNSEC.setText(RealmUtils.getRecoveryQuestion());
        QSNANSWER = findViewById(R.id.edtdvmjibu);

    }

    /**
     * Posts only when none of the seven read fields is empty. The check uses the raw text, so a
     * field holding only spaces counts as filled; the security question field is not checked.
     */
    public void validate(View view) {
        final String mpesano = PhoneNumber.getText().toString();
        final String logpin = LOGPIN.getText().toString();
        final String sname = SURNAME.getText().toString();
        final String fname = FNAME.getText().toString();
        final String idno = IDNUM.getText().toString();
        final String email = EMAIL.getText().toString();
        final String ans = QSNANSWER.getText().toString();
        if (mpesano.equalsIgnoreCase("") || logpin.equalsIgnoreCase("") || sname.equalsIgnoreCase("") ||
                fname.equalsIgnoreCase("") || idno.equalsIgnoreCase("") ||
                email.equalsIgnoreCase("") || ans.equalsIgnoreCase("")) {
            App.showToast(DeviceChange.this, "Kindly fill all fields");
        } else {

            pDialog = new ProgressDialog(DeviceChange.this);
            pDialog.setMessage("Please Wait...");
            // Cancelable, so Back closes the dialog while the request keeps running, and its
            // listener can still open SignIn.
            pDialog.setCancelable(true);
            pDialog.show();
            StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.VERIFY_DETAILS_URL,
                    new Response.Listener<String>() {
                        @
                                Override
                        public void onResponse(String response) {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // The raw body is shown first, then a second toast depending on the
                            // outcome.
                            App.showToast(DeviceChange.this, response);
                            if (response.equalsIgnoreCase("success")) {
                                App.showToast(DeviceChange.this, "Success");
                                // CLEAR_TOP brings an existing SignIn in this task back to the top
                                // and closes the screens above it.
                                startActivity(new Intent(DeviceChange.this, SignIn.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            } else {
                                // A body containing the pdoexception string is replaced with the
                                // generic oops message; other bodies are shown as sent.
                                if (response.contains(getString(R.string.pdoexception))) {
                                    App.showToast(DeviceChange.this, getString(R.string.oops));
                                } else {
                                    App.showToast(DeviceChange.this, response);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @
                        Override
                public void onErrorResponse(VolleyError error) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    App.postError(error);
                    NetworkResponse networkResponse = error.networkResponse;
                    // A body means the server answered with an error status. Without one no
                    // response arrived, so a connection hint is shown and only the exception class
                    // name is logged.
                    if (networkResponse != null && networkResponse.data != null) {
                        App.showToast(DeviceChange.this, getString(R.string.oops));
                        System.out.println("Error getting info --->" + new String(networkResponse.data));

                    } else {
                        App.showToast(DeviceChange.this, "Kindly check if you have internet access.");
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
                    params.put("phone", mpesano);
                    params.put("email", email);
                    // qsn is the fixed word "question", not the text of QSNSEC; only the answer
                    // comes from the form.
                    params.put("qsn", "question");
                    params.put("ans", ans);
                    params.put("idno", idno);
                    params.put("pin", logpin);
                    params.put("sname", sname);
                    params.put("fname", fname);

                    ActivityCompat.checkSelfPermission(DeviceChange.this,
                            Manifest.permission.READ_PHONE_STATE);


                    dvd = new DeviceDetails();
                    // Computed when Volley builds the body, for example "Abc XY-100".
                    DEVNAmE = DeviceDetails.getDeviceName();


                    // Both IDs are this device's ANDROID_ID, not the stored Realm device ID that
                    // forgottenpin sends, so the request carries the current device's identity.
                    params.put("deviceid", getDeviceUniqueId(DeviceChange.this));
                    params.put("uniqid", getDeviceUniqueId(DeviceChange.this));
                    // A fixed string, not read from the device.
                    params.put("wifi", "02:00:00:00:00");
                    params.put("devicename", DEVNAmE);
                    return params;
                }
            };
            RequestQueue requestQueue = App.requestQueue();
            requestQueue.getCache().clear();
            postRequest.setShouldCache(false);
            // 50 s per attempt; with Volley's default of one retry and a backoff multiplier of
            // one, the retry may wait up to 100 s.
            int socketTimeout = 50000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            requestQueue.add(postRequest);
        }
    }

    /**
     * ANDROID_ID is a hex string; since Android 8 it differs per app signing key and user, and it
     * can change after a factory reset.
     */
    public String getDeviceUniqueId(Activity activity) {

        return Settings.Secure.getString(activity.getContentResolver(),

                Settings.Secure.ANDROID_ID);

    }

    /**
     * Replaces pDialog with a new non-cancelable dialog and shows it; DismissDialog closes
     * whichever dialog the field holds at that time.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(DeviceChange.this);
        if (!pDialog.isShowing()) {
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    public void DismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @
            Override
    public void onStop() {
        super.onStop();
    }

    @
            Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @
            Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Takes the trimmed phone and ID number from the form and the device ID stored in RealmUtils.
     * The request is sent only when all three are non-empty; otherwise the user is asked for the
     * phone and ID first.
     */
    public void forgottenpin(View view) {

        mpesaNumber = PhoneNumber.getText().toString().trim();
        idNumber = IDNUM.getText().toString().trim();
        deviceId = RealmUtils.getDeviceId();
        if (mpesaNumber.length() >= 0 && !mpesaNumber.equalsIgnoreCase("")
                && idNumber.length() >= 0 && !idNumber.equalsIgnoreCase("") && deviceId.length() >= 0 && !deviceId.equalsIgnoreCase("")) {
            SendSms();
        } else {

            App.showToast(this, "Kindly enter your Phone Number and ID Number first!!.");

        }
    }

    private void SendSms() {
        // Back can cancel it but an outside touch cannot; the request continues either way.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Checking.....");
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, EndPoints.SEND_RESET_PIN_URL_DEVICE,
                new Response.Listener<String>() {
                    @
                            Override
                    public void onResponse(String response) {
                        // pDialog is the shared field, so this closes whatever dialog it holds
                        // when the reply arrives; that is this one unless validate or showDialog
                        // replaced it in the meantime.
                        pDialog.dismiss();
                        if (response.equalsIgnoreCase("success")) {
                            // Records that the message page was reached from the device change
                            // flow and leads on to ResetPin, and that ResetPin was opened from
                            // DeviceChange.
                            sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_FROM, "devicechange").apply();
                            sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_TO, "ResetPin").apply();
                            sharedPreferences.edit().putString(StoredPreferences.KEY_RESETPINPAGE_FROM, "DeviceChange").apply();
                            // ResetPin resets the PIN of the recovery number: the one the code went to.
                            RealmUtils.setRecoveryPhone(mpesaNumber);


                            // Unlike the lock screen's forgot path, no HOME extra is set and this
                            // activity stays on the back stack.
                            Intent i = new Intent(DeviceChange.this, ResetPin.class);
                            startActivity(i);
                        } else {
                            // Same pdoexception filter as in validate.
                            if (response.contains(getString(R.string.pdoexception))) {
                                App.showToast(DeviceChange.this, getString(R.string.oops));
                            } else {
                                App.showToast(DeviceChange.this, response);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @
                    Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                App.postError(error);
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    App.showToast(DeviceChange.this, getString(R.string.oops));
                    System.out.println("Error getting info --->" + new String(networkResponse.data));

                } else {
                    App.showToast(DeviceChange.this, "Kindly check if you have internet access.");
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
                // Read at send time from the fields that forgottenpin set.
                params.put("deviceid", deviceId);
                params.put("phone", mpesaNumber);
                params.put("idno", idNumber);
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
}
