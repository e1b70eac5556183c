/*
 * Checks five registration fields, posts them to the sign-up endpoint and, on a "success" reply,
 * returns to SignIn. onCreate wires the submit button to register(). register() validates the
 * fields, raises the blocking dialog and sends the request. The reply and error listeners both
 * dismiss that dialog before they act. pDialog is the one piece of state shared by showDialog(),
 * dismissDialog() and onDestroy().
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;

/**
 * Registration: the member's name, phone, ID number, email and PIN go to the server, which creates
 * the member and answers "success" or a refusal text. On success the member goes back to SignIn.
 */
public class SignUp extends AppCompatActivity {
    private static final String TAG = "SignUp";
    EditText nameEditText, phoneEditText, idEditText, emailEditText, pinEditText;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        nameEditText = findViewById(R.id.signup_name);
        phoneEditText = findViewById(R.id.signup_phone);
        idEditText = findViewById(R.id.signup_idno);
        emailEditText = findViewById(R.id.signup_email);
        pinEditText = findViewById(R.id.signup_pin);
        Button submit = findViewById(R.id.signup_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * Only the first empty field is flagged, in the order name, phone, ID, email, PIN; nothing
     * else about the values is checked here.
     */
    private void register() {
        final String name = nameEditText.getText().toString().trim();
        final String phone = phoneEditText.getText().toString().trim();
        final String idno = idEditText.getText().toString().trim();
        final String email = emailEditText.getText().toString().trim();
        // The PIN is taken untrimmed, so any spaces typed into it count in the empty check and are
        // sent as typed.
        final String pin = pinEditText.getText().toString();

        if (name.isEmpty()) {
            nameEditText.setError("Enter your name");
            nameEditText.requestFocus();
        } else if (phone.isEmpty()) {
            phoneEditText.setError("Enter your phone number");
            phoneEditText.requestFocus();
        } else if (idno.isEmpty()) {
            idEditText.setError("Enter your ID number");
            idEditText.requestFocus();
        } else if (email.isEmpty()) {
            emailEditText.setError("Enter your email");
            emailEditText.requestFocus();
        } else if (pin.isEmpty()) {
            pinEditText.setError("Enter your account pin");
            pinEditText.requestFocus();
        } else {
            // The dialog cannot be cancelled, so it blocks further taps on submit until one of the
            // listeners dismisses it.
            showDialog();
            StringRequest signUpRequest = new StringRequest(Request.Method.POST, EndPoints.SIGN_UP_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: SIGN UP:: " + response);
                            dismissDialog();
                            // Case is ignored, so "SUCCESS" also counts; any other text is shown
                            // unchanged and the filled form stays open for correction.
                            if (response.equalsIgnoreCase("success")) {
                                App.showToast(SignUp.this, "Your account has been created. Sign in to continue.");
                                // CLEAR_TOP returns to an existing SignIn in this task and closes
                                // the activities above it; finish() removes this screen either
                                // way.
                                startActivity(new Intent(SignUp.this, SignIn.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            } else {
                                App.showToast(SignUp.this, response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is closed before the error is reported, and the form is left as
                    // it was so the member can submit again.
                    dismissDialog();
                    App.postError(error);
                    App.failed(SignUp.this);
                }
            }) {
                // Volley reads these when it builds the form-encoded POST body; the values are the
                // ones captured at the tap, not read again from the fields.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", name);
                    params.put("phone", phone);
                    params.put("idno", idno);
                    params.put("email", email);
                    params.put("pin", pin);
                    return params;
                }
            };
            // No retry: a sign-up sent again after a slow reply would be refused as a taken phone.
            App.send(signUpRequest, 0);
        }
    }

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
     * Closing the dialog here keeps it from outliving the activity if the screen is destroyed
     * while a request is pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
}
