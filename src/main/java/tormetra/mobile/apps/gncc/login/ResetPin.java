/*
 * Checks the SMS code and the new PIN, posts them with a phone number to the reset endpoint, and
 * sends the member on based on the reply. onCreate wires the submit button to reset(). reset()
 * validates the fields, picks the phone from stored preferences, raises the blocking dialog and
 * sends the request. The reply listener dismisses that dialog and either calls goBack() or shows
 * the server text. sharedPreferences is set in onCreate and read by both reset() and goBack();
 * pDialog is shared by showDialog(), dismissDialog() and onDestroy().
 */
package tormetra.mobile.apps.gncc.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.bridge.BridgeActivity;
import tormetra.mobile.apps.gncc.dashboard.BorrowSalaryActivity;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.loans.BorrowLoan;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Takes the code that the reset SMS carried and a new 4-digit PIN and sends them to the server.
 * On "success" it returns to Home when HOME is true, else to the screen that pref "resetfrompage"
 * names; any other reply is shown as it is.
 */
public class ResetPin extends AppCompatActivity {
    /**
     * Boolean extra: true when the reset was asked for from the lock screen.
     */
    public static final String HOME = "home";
    private static final String TAG = "ResetPin";
    EditText codeEditText, pinEditText;
    /**
     * Holds only the most recent dialog made by showDialog(); dismissDialog() and onDestroy() act
     * on this one.
     */
    ProgressDialog pDialog;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        codeEditText = findViewById(R.id.reset_code);
        pinEditText = findViewById(R.id.reset_pin);
        Button submit = findViewById(R.id.reset_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    /**
     * Fields are checked in order and only the first failure is flagged, so a blank code hides a
     * bad PIN until the code is filled in.
     */
    private void reset() {
        final String code = codeEditText.getText().toString().trim();
        // The PIN is trimmed before the length test, so " 1234 " counts as 4 characters and is
        // sent as "1234".
        final String pin = pinEditText.getText().toString().trim();
        if (code.isEmpty()) {
            codeEditText.setError("Enter the code sent to you by SMS");
            codeEditText.requestFocus();
        } else if (pin.length() != 4) {
            pinEditText.setError("Enter a 4 digit pin");
            pinEditText.requestFocus();
        } else {
            // DeviceChange asks for the SMS with the recovery number, every other screen with the
            // member's own number.
            final String phone = sharedPreferences.getString(StoredPreferences.KEY_MESSAGEPAGE_FROM, "").equalsIgnoreCase("devicechange")
                    ? RealmUtils.getRecoveryPhone() : RealmUtils.getPhoneNumber();
            // The dialog cannot be cancelled, so it blocks further taps on submit until the reply
            // or error listener dismisses it.
            showDialog();
            StringRequest resetRequest = new StringRequest(Request.Method.POST, EndPoints.RESET_PIN_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: RESET:: " + response);
                            dismissDialog();
                            // Case is ignored, so "Success" also counts; any other text, including
                            // an empty reply, is shown as it is and the screen stays open for
                            // another try.
                            if (response.equalsIgnoreCase("success")) {
                                App.showToast(ResetPin.this, "Your pin has been reset.");
                                goBack();
                            } else {
                                App.showToast(ResetPin.this, response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    App.postError(error);
                    App.failed(ResetPin.this);
                }
            }) {
                // Volley reads these when it builds the form-encoded POST body; the values are the
                // ones captured when submit was tapped, not read again from the fields.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", phone);
                    params.put("code", code);
                    params.put("pin", pin);
                    return params;
                }
            };
            // No retry: the code works once, so a reset sent again after a slow reply would be refused.
            App.send(resetRequest, 0);
        }
    }

    /**
     * Home when HOME is set, else the screen named by "resetfrompage"; an unknown name goes to
     * SignIn.
     */
    private void goBack() {
        // The extra defaults to false, so an intent without it falls through to the stored page.
        if (getIntent().getBooleanExtra(HOME, false)) {
            AppUtils.goHome(this);
            finish();
            return;
        }
        // A missing key gives the empty default, which matches no case below and so leads to
        // SignIn; names match ignoring case, e.g. "borrowloan" opens BorrowLoan.
        String page = sharedPreferences.getString(StoredPreferences.KEY_RESETPINPAGE_FROM, "");
        Class<?> target;
        if (page.equalsIgnoreCase("BorrowLoan")) {
            target = BorrowLoan.class;
        } else if (page.equalsIgnoreCase("BorrowSalaryActivity")) {
            target = BorrowSalaryActivity.class;
        } else if (page.equalsIgnoreCase("DeviceChange")) {
            target = DeviceChange.class;
        } else if (page.equalsIgnoreCase("BridgeActivity")) {
            target = BridgeActivity.class;
        } else {
            target = SignIn.class;
        }
        // If the target is already in this task, CLEAR_TOP closes every activity above it and
        // brings it to the front; finish() removes this screen either way.
        startActivity(new Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * Makes a new dialog on each call; cancelling and outside touches are both turned off, so only
     * dismissDialog() closes it.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void dismissDialog() {
        // The null check covers a call made before any request was sent, and isShowing() makes a
        // repeated call do nothing.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Closing the dialog here keeps it from outliving the activity when the activity is destroyed
     * while a request is still pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
}
