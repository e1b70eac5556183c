/*
 * Runs a three-step form that collects the user's personal details and two next-of-kin records,
 * then checks the user's PIN with the server before posting everything in one request. The three
 * steps are layouts on one screen. Each submit handler reads its fields, stays on the step while
 * any field is empty, and otherwise hides the current layout, shows the next one and moves the
 * step bar. Personal and first-kin values are stored through DataPreference, while second-kin
 * values stay in this activity's fields until the final request reads them. A "success" reply to
 * the PIN check is what calls saveAllData; the forgot-PIN link instead records navigation keys in
 * shared preferences, opens ResetPin and posts to the reset-PIN endpoint.
 */
package tormetra.mobile.apps.gncc.bridge;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.HtmlTagHandler;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.login.ResetPin;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * The submit handlers are public and take a single View, the signature Android requires for
 * methods named in a layout's onClick attribute.
 */
public class BridgeActivity extends AppCompatActivity {

    private static final String TAG = BridgeActivity.class.getSimpleName();
    /**
     * Used only by forgotpin to record where the PIN reset flow came from and where it should
     * lead.
     */
    SharedPreferences sharedPreferences;
    /**
     * Holds the personal and first-kin answers between steps; saveAllData reads them back when it
     * builds the final request.
     */
    DataPreference dataPreference;
    LinearLayout personnal;
    LinearLayout kinone;
    LinearLayout kintwo;
    Toolbar toolbar;
    //KIN_ONE
    EditText kinone_dob, kinone_firstname, kinone_lastname, kinone_email, kinone_idno, kinone_mobile, kinone_country, kinone_profession, kinone_nationality, kinone_street, kinone_relation;
    //KIN TWO
    EditText kintwo_dob, kintwo_firstname, kintwo_lastname, kintwo_email, kintwo_idno, kintwo_mobile, kintwo_country, kintwo_profession, kintwo_nationality, kintwo_street, kintwo_relation;
    //DROPDOWN SPINNERS
    Spinner kinone_gender, kinone_education, kinone_marital, kintwo_gender, kintwo_education, kintwo_marital;

    Spinner personal_marital, personal_education;
    EditText personal_country, personal_division, personal_location, personal_sub_location, personal_house_no, personal_nationality, personal_profession, personal_street;
    //STATE
    StateProgressBar stateProgressBar;
    private SimpleDateFormat dateFormatter;
    DatePickerDialog datePickerDialog;

    /**
     * day, month (zero-based, as Calendar gives it) and year are set once in onCreate to today and
     * seed the date pickers; best_year is year minus no_of_years_past.
     */
    int month, mwaka, day, year, best_year;
    private boolean destroyed;
    /**
     * Progress dialog for the network calls; showDialog replaces it on every call, so
     * dismissDialog can only close the most recent one.
     */
    ProgressDialog pDialog;
    AlertDialog alertDialog;

    String _country, _division, _location, _sub_location, _house_no, _nationality, _profession, _street, _marital, _education;
    String one_dob, one_firstname, one_lastname, one_email, one_idno, one_mobile, one_country, one_profession, one_nationality, one_street, one_relation, one_gender, one_marital, one_education;
    /**
     * Second-kin values are not stored through DataPreference, so saveAllData depends on
     * handleKinTwoSubmit having filled these fields first.
     */
    String two_dob, two_firstname, two_lastname, two_email, two_idno, two_mobile, two_country, two_profession, two_nationality, two_street, two_relation, two_gender, two_marital, two_education;
    /**
     * PIN text from the confirmation dialog; the request's getParams reads this field when Volley
     * builds the body, not when the request is created.
     */
    String scode;


    /**
     * How many years before today the date-of-birth pickers open on.
     */
    int no_of_years_past = 18;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_bridge);
        dataPreference = new DataPreference(this);

        personnal = findViewById(R.id.personnal);
        kinone = findViewById(R.id.kinone);
        kintwo = findViewById(R.id.kintwo);
        toolbar = findViewById(R.id.toolbar);

        // Installs the toolbar as the action bar with an up arrow and an empty title; the up arrow
        // ends in onSupportNavigateUp.
        setSupportActionBar(toolbar);
        getSupportActionBar().

                setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        destroyed = false;


        // The screen always starts on the personal step with both kin layouts hidden, matching the
        // step bar's first state.
        personnal.setVisibility(View.VISIBLE);
        kinone.setVisibility(View.GONE);
        kintwo.setVisibility(View.GONE);

        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, Context.MODE_PRIVATE);


        kinone_dob = findViewById(R.id.kinone_dob);
        kinone_firstname = findViewById(R.id.kinone_firstname);
        kinone_lastname = findViewById(R.id.kinone_lastname);
        kinone_email = findViewById(R.id.kinone_email);
        kinone_idno = findViewById(R.id.kinone_idno);
        kinone_mobile = findViewById(R.id.kinone_mobile);
        kinone_country = findViewById(R.id.kinone_country);
        kinone_profession = findViewById(R.id.kinone_profession);
        kinone_nationality = findViewById(R.id.kinone_nationality);
        kinone_street = findViewById(R.id.kinone_street);
        kinone_relation = findViewById(R.id.kinone_relation);
        kinone_education = findViewById(R.id.kinone_education);
        kinone_gender = findViewById(R.id.kinone_gender);
        kinone_marital = findViewById(R.id.kinone_marital);


        kintwo_dob = findViewById(R.id.kintwo_dob);
        kintwo_firstname = findViewById(R.id.kintwo_firstname);
        kintwo_lastname = findViewById(R.id.kintwo_lastname);
        kintwo_email = findViewById(R.id.kintwo_email);
        kintwo_idno = findViewById(R.id.kintwo_idno);
        kintwo_mobile = findViewById(R.id.kintwo_mobile);
        kintwo_country = findViewById(R.id.kintwo_country);
        kintwo_profession = findViewById(R.id.kintwo_profession);
        kintwo_nationality = findViewById(R.id.kintwo_nationality);
        kintwo_street = findViewById(R.id.kintwo_street);
        kintwo_relation = findViewById(R.id.kintwo_relation);

        kintwo_education = findViewById(R.id.kintwo_education);
        kintwo_gender = findViewById(R.id.kintwo_gender);
        kintwo_marital = findViewById(R.id.kintwo_marital);


        //STATE PROGRESS

        stateProgressBar = findViewById(R.id.stateProgressBar);

        // descriptionData is a field initializer, so it is already set when onCreate runs even
        // though it is declared lower in the class; its three labels match the three layouts.
        stateProgressBar.setStateDescriptionData(descriptionData);

        stateProgressBar.checkStateCompleted(true);

        //PERSONAL DETAILS

        personal_marital = findViewById(R.id.personal_marital);

        personal_education = findViewById(R.id.personal_education);

        personal_country = findViewById(R.id.personal_country);

        personal_division = findViewById(R.id.personal_division);

        personal_location = findViewById(R.id.personal_location);

        personal_sub_location = findViewById(R.id.personal_sub_location);

        personal_house_no = findViewById(R.id.personal_house_no);

        personal_nationality = findViewById(R.id.personal_nationality);

        personal_profession = findViewById(R.id.personal_profession);

        personal_street = findViewById(R.id.personal_street);


        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Captures today's date once; later pickers reuse these values rather than reading the
        // clock again.
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        best_year = year - no_of_years_past;


        // Wires the two date-of-birth fields to their pickers; the personal step has no date
        // field.
        dateActions();


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @Override
    public void onBackPressed() {


        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage("Are you sure you want to cancel?");
        // "Yes" is on the neutral button and "No" on the negative one; "No" only closes the dialog
        // and keeps the user on the current step.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();

    }

    String[] descriptionData = {"Personal\nDetails ", "Next of Kin\nOne Details ", "Next of Kin\nTwo Details "};


    /**
     * Tapping a date-of-birth field opens a picker instead of typing, so the field's text always
     * comes from the picker's format.
     */
    private void dateActions() {

        kinone_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectKinOne();
            }
        });


        kintwo_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectKinTwo();
            }
        });
    }

    private void selectKinTwo() {
        // Opens on the same day and month as today but no_of_years_past years earlier. The
        // listener's parameters share the names of the fields mwaka, month and day, so the fields
        // keep today's values.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int mwaka, int month, int day) {

                // The picker's month is zero-based, so it is shifted by one: day 5 of month index
                // 0 is written as "5/1/" followed by the year.
                kintwo_dob.setText(day + "/" + (month + 1) + "/" + mwaka);

            }


        }, year - no_of_years_past, month, day);
        // Caps the picker at the current moment, so a birth date in the future cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Same picker as selectKinTwo but writes into the first kin's date-of-birth field; both share
     * the single datePickerDialog field.
     */
    private void selectKinOne() {
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int mwaka, int month, int day) {

                kinone_dob.setText(day + "/" + (month + 1) + "/" + mwaka);


            }


        }, year - no_of_years_past, month, day);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }


    /**
     * First step: reads and trims the eight text fields, takes both spinner selections as shown,
     * and advances only when all ten values are non-empty.
     */
    public void handlePersonalSubmit(View view) {

        _country = personal_country.getText().toString().trim();
        _division = personal_division.getText().toString().trim();
        _location = personal_location.getText().toString().trim();
        _sub_location = personal_sub_location.getText().toString().trim();
        _house_no = personal_house_no.getText().toString().trim();
        _nationality = personal_nationality.getText().toString().trim();
        _profession = personal_profession.getText().toString().trim();
        _street = personal_street.getText().toString().trim();
        // Spinner selections are read with toString and not trimmed; an item whose text is empty
        // counts as a missing answer in the check below.
        _marital = personal_marital.getSelectedItem().toString();
        _education = personal_education.getSelectedItem().toString();

        if (_country.isEmpty() || _division.isEmpty() || _location.isEmpty() || _sub_location.isEmpty() || _house_no.isEmpty() ||
                _nationality.isEmpty() || _profession.isEmpty() || _street.isEmpty() || _marital.isEmpty() || _education.isEmpty()) {
            Toast.makeText(this, "Enter All Fields", Toast.LENGTH_SHORT).show();
        } else {
            // Saved before the layout changes, so the values survive into saveAllData even though
            // the in-memory copies are not reused.
            dataPreference.savePersonal(_country, _division, _location, _sub_location, _house_no, _nationality, _profession, _street, _marital, _education);
            personnal.setVisibility(View.GONE);
            kinone.setVisibility(View.VISIBLE);
            kintwo.setVisibility(View.GONE);

            // Moves the step bar to match the layout now shown; the bar is advanced only here and
            // in the two kin handlers.
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
        }
    }

    /**
     * Second step: the same pattern as the personal step for fourteen first-kin values, including
     * the date text set by selectKinOne.
     */
    public void handleKinOneSubmit(View view) {
        one_dob = kinone_dob.getText().toString().trim();
        one_firstname = kinone_firstname.getText().toString().trim();
        one_lastname = kinone_lastname.getText().toString().trim();
        one_email = kinone_email.getText().toString().trim();
        one_idno = kinone_idno.getText().toString().trim();
        one_relation = kinone_relation.getText().toString().trim();
        one_mobile = kinone_mobile.getText().toString().trim();
        one_country = kinone_country.getText().toString().trim();
        one_nationality = kinone_nationality.getText().toString().trim();
        one_profession = kinone_profession.getText().toString().trim();
        one_street = kinone_street.getText().toString().trim();
        one_education = kinone_education.getSelectedItem().toString().trim();
        one_gender = kinone_gender.getSelectedItem().toString().trim();
        one_marital = kinone_marital.getSelectedItem().toString().trim();


        // Every value, including the three spinners, must be non-empty after trimming; one blank
        // field shows a toast and leaves the user on this step.
        if (one_dob.isEmpty() || one_firstname.isEmpty() || one_lastname.isEmpty() || one_email.isEmpty() || one_idno.isEmpty() ||
                one_relation.isEmpty() || one_mobile.isEmpty() || one_country.isEmpty() || one_nationality.isEmpty() || one_profession.isEmpty() || one_street.isEmpty() || one_education.isEmpty() || one_gender.isEmpty() || one_marital.isEmpty()) {
            Toast.makeText(this, "Enter all Fields", Toast.LENGTH_SHORT).show();
        } else {
            // DataPreference receives relation before mobile here, an order that differs from the
            // field declarations; its getters are what saveAllData reads.
            dataPreference.saveKinOne(one_dob, one_firstname, one_lastname, one_email, one_idno, one_relation, one_mobile, one_country, one_nationality, one_profession, one_street, one_education, one_gender, one_marital);


            personnal.setVisibility(View.GONE);
            kinone.setVisibility(View.GONE);
            kintwo.setVisibility(View.VISIBLE);
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
        }

    }

    /**
     * Last step: validates the second-kin values the same way but keeps them only in fields, then
     * asks for the PIN instead of moving on.
     */
    public void handleKinTwoSubmit(View view) {
        two_dob = kintwo_dob.getText().toString().trim();
        two_firstname = kintwo_firstname.getText().toString().trim();
        two_lastname = kintwo_lastname.getText().toString().trim();
        two_email = kintwo_email.getText().toString().trim();
        two_idno = kintwo_idno.getText().toString().trim();
        two_relation = kintwo_relation.getText().toString().trim();
        two_mobile = kintwo_mobile.getText().toString().trim();
        two_country = kintwo_country.getText().toString().trim();
        two_nationality = kintwo_nationality.getText().toString().trim();
        two_profession = kintwo_profession.getText().toString().trim();
        two_street = kintwo_street.getText().toString().trim();
        two_education = kintwo_education.getSelectedItem().toString().trim();
        two_gender = kintwo_gender.getSelectedItem().toString().trim();
        two_marital = kintwo_marital.getSelectedItem().toString().trim();


        if (two_dob.isEmpty() || two_firstname.isEmpty() || two_lastname.isEmpty() || two_email.isEmpty() || two_idno.isEmpty() ||
                two_relation.isEmpty() || two_mobile.isEmpty() || two_country.isEmpty() || two_nationality.isEmpty() || two_profession.isEmpty() || two_street.isEmpty() || two_education.isEmpty() || two_gender.isEmpty() || two_marital.isEmpty()) {
            Toast.makeText(this, "Enter all Fields", Toast.LENGTH_SHORT).show();
        } else {
            // Layouts and step bar are set to the third step again, which they already show,
            // before the PIN dialog opens on top.
            personnal.setVisibility(View.GONE);
            kinone.setVisibility(View.GONE);
            kintwo.setVisibility(View.VISIBLE);
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
            promp_pin();


        }

    }


    /**
     * Builds a title-less dialog from the pinconfirmation layout. Proceed posts the PIN and, on a
     * "success" reply, runs saveAllData; Cancel only closes the dialog; the forgot-PIN link runs
     * forgotpin.
     */
    private void promp_pin() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pinconfirmation);
        Button PinConfirmProceed = dialog.findViewById(R.id.PinConfirmProceed);
        Button PinConfirmCancel = dialog.findViewById(R.id.PinConfirmCancel);
        final EditText PinConfirmDE = dialog.findViewById(R.id.PinConfirmDE);

        TextView forgotpin = dialog.findViewById(R.id.forgotPin);

        // The link text is a string resource parsed as HTML, with HtmlTagHandler handling tags the
        // default parser does not support.
        forgotpin.setText(Html.fromHtml(this.getString(R.string.i_forgot_my_pin), null, new HtmlTagHandler()));

        forgotpin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                forgotpin(v);
            }
        });

        PinConfirmProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scode = PinConfirmDE.getText().toString();

                // An empty PIN never reaches the server; a PIN made only of spaces is not trimmed
                // and is sent as is.
                if (scode.equalsIgnoreCase("")) {
                    App.showToast(BridgeActivity.this, "Enter all fields");
                } else {
                    showDialog();
                    // The progress dialog is shown before the request is queued, and each branch
                    // of both listeners dismisses it.
                    StringRequest strReq = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_PIN_URL, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "Response ==>" + response);
                            // The whole reply body must equal "success" in any letter case;
                            // anything else, including extra whitespace, is treated as a wrong
                            // PIN.
                            if (response.equalsIgnoreCase("success")) {
                                dismissDialog();
                                saveAllData();
                            } else {
                                dismissDialog();
                                App.showToast(BridgeActivity.this, "Kindly check the pin you entered.");
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            App.postError(error);
                            dismissDialog();
                            NetworkResponse networkResponse = error.networkResponse;
                            // A failure that came with a response body shows the internet-access
                            // toast; a failure with no response, such as a timeout, goes to
                            // App.failed instead.
                            if (networkResponse != null && networkResponse.data != null) {
                                App.showToast(BridgeActivity.this, "Kindly check if you have internet access.");
                                System.out.println("Error getting info --->" + networkResponse.data.toString());

                            } else {
                                String errorMsg = error.getClass().getSimpleName();
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    System.out.println("Error getting info --->" + errorMsg);
                                }
                                App.failed(BridgeActivity.this);
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();

                            params.put("pin", scode);
                            params.put("deviceid", RealmUtils.getDeviceId());
                            params.put("uniqid", RealmUtils.getDeviceUniqueId());
                            params.put("phone", RealmUtils.getPhoneNumber());

                            return params;
                        }
                    };
                    // Each request uses the app's one queue, and its cache is cleared before the
                    // request is added.
                    RequestQueue requestQueue = App.requestQueue();
                    requestQueue.getCache().clear();
                    strReq.setShouldCache(false);
                    // A 50000 ms timeout, one retry and a backoff multiplier of 1.0, so a
                    // timed-out first try is sent once more with a 100000 ms timeout before the
                    // error listener runs.
                    strReq.setRetryPolicy(new DefaultRetryPolicy(
                            50000,
                            1,
                            1.0f));
                    requestQueue.add(strReq);
                }
            }
        });


        // Cancel only closes the PIN dialog; the second-kin layout stays open so the user can
        // submit again.
        PinConfirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Writes three navigation keys as separate apply calls before leaving, then finishes this
     * activity and starts ResetPin, so the answers entered in this form are not kept in this
     * activity.
     */
    public void forgotpin(View v) {
        sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_FROM, "resetpin").apply();
        sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_TO, "ResetPin").apply();
        sharedPreferences.edit().putString(StoredPreferences.KEY_RESETPINPAGE_FROM, "BridgeActivity").apply();
        finish();
        startActivity(new Intent(this, ResetPin.class));
        // Sent after finish because the request goes into the app-wide queue from
        // App.requestQueue, and Volley still delivers the response on the main thread after the
        // activity has finished.
        SendSms();
    }

    /**
     * Posts the unique id and phone number to the reset-PIN endpoint; a "success" reply shows
     * nothing, and any other reply body is shown to the user as a toast.
     */
    private void SendSms() {
        StringRequest strReq = new StringRequest(Request.Method.POST, EndPoints.SEND_RESET_PIN_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!response.equalsIgnoreCase("success")) {
                    App.showToast(BridgeActivity.this, response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                App.postError(error);
                NetworkResponse networkResponse = error.networkResponse;
                // Unlike the PIN check, a failure with no response body is only logged here and
                // shows nothing to the user.
                if (networkResponse != null && networkResponse.data != null) {
                    App.showToast(BridgeActivity.this, "Kindly check if you have internet access.");
                    System.out.println("Error getting info --->" + networkResponse.data.toString());

                } else {
                    String errorMsg = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        System.out.println("Error getting info --->" + errorMsg);
                    }

                }


            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("phone", RealmUtils.getPhoneNumber());
                return params;
            }
        };
        RequestQueue requestQueue = App.requestQueue();
        // Clears the shared queue's cache and turns caching off for this request, with the same
        // 50000 ms timeout and one-retry policy as the PIN check.
        requestQueue.getCache().clear();
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0f));
        requestQueue.add(strReq);
    }


    /**
     * Both isFinishing checks keep a dialog from being shown for an activity that is already
     * closing, which Android rejects with a window error.
     */
    public void showDialog() {
        if (!isFinishing()) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                pDialog.show();
            }
        }
    }

    /**
     * When destroyed is true the dialog is dismissed only if the activity is not finishing;
     * otherwise it is dismissed whenever it exists and is showing.
     */
    public void dismissDialog() {
        if (destroyed) {
            if (!isFinishing()) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        } else {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }

    }

    /**
     * Final step, reached only from a successful PIN check. Shows its own progress dialog and
     * posts all three sections to the bridge endpoint in a single request.
     */
    private void saveAllData(){
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, EndPoints.BRIDGE_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                Log.e(TAG, "onResponse: :: " + response);

                // "Success" in any letter case leads to AppUtils.rateApp with false, and the
                // activity is not finished in this branch.
                if (response.equalsIgnoreCase("Success")) {
                    AppUtils.rateApp(BridgeActivity.this, false );
                } else if(response.contains(getString(R.string.pdoexception))){
                    Toast.makeText(BridgeActivity.this, "Error Encountered processing data", Toast.LENGTH_SHORT).show();
                }else {
                    dismissDialog();
                    Toast.makeText(BridgeActivity.this, response, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only log and report through App.postError; the user sees the
                // progress dialog close and stays on the form.
                NetworkResponse networkResponse = error.networkResponse;

                dismissDialog();
                App.postError(error);
                if (networkResponse != null && networkResponse.data != null) {
                    System.out.println("Error " + networkResponse.data.toString());

                } else {
                    String errorMsg = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        System.out.println("Error --->" + errorMsg);
                    }


                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Keys are the server's field names, with a suffix of 1 or 2 for each kin; "Phone"
                // is capitalised here, unlike the lower-case "phone" sent by the other two
                // requests.
                Map<String, String> params = new HashMap<>();
                params.put("Phone", RealmUtils.getPhoneNumber());

                // Personal and first-kin values come from DataPreference, as saved by their submit
                // handlers.
                params.put("Country", dataPreference.getCountry());
                params.put("Division", dataPreference.getDivision());
                params.put("Location", dataPreference.getLocation());
                params.put("SubLocation", dataPreference.getSubLocation());
                params.put("HouseNo", dataPreference.getHouse());
                params.put("EducationLevel", dataPreference.getEducation());
                params.put("Nationality", dataPreference.getNationality());
                params.put("Profession", dataPreference.getProfession());
                params.put("Street", dataPreference.getUserStreet());
                params.put("Marital", dataPreference.getUserMarital());

                params.put("FName1", dataPreference.getFirstnameOne());
                params.put("Surname1", dataPreference.getSurnameOne());
                params.put("DOB1", dataPreference.getDobOne());
                params.put("Gender1", dataPreference.getGenderOne());
                params.put("EducationLevel1", dataPreference.getEducationOne());
                params.put("ClientRelationship1", dataPreference.getRelationshipOne());
                params.put("MobileNumber1", dataPreference.getMobileOne());
                params.put("Email1", dataPreference.getEmailOne());
                params.put("Country1", dataPreference.getCountryOne());
                params.put("Nationality1", dataPreference.getNationalityOne());
                params.put("Profession1", dataPreference.getProfessionOne());
                params.put("Street1", dataPreference.getStreetOne());
                params.put("Idno1", dataPreference.getIdOne());
                params.put("Marital1", dataPreference.getMaritalOne());

                // Second-kin values come straight from the fields that handleKinTwoSubmit filled
                // just before the PIN dialog opened.
                params.put("FName2", two_firstname);
                params.put("Surname2", two_lastname);
                params.put("DOB2", two_dob);
                params.put("Gender2", two_gender);
                params.put("EducationLevel2", two_education);
                params.put("ClientRelationship2", two_relation);
                params.put("MobileNumber2", two_mobile);
                params.put("Email2", two_email);
                params.put("Country2", two_country);
                params.put("Nationality2", two_nationality);
                params.put("Profession2", two_profession);
                params.put("Street2", two_street);
                params.put("Idno2", two_idno);
                params.put("Marital2", two_marital);


                return params;
            }
        };

        // Uses the same retry policy as the other requests, but this request leaves the queue's
        // cache and its own caching setting as they are.
        RequestQueue requestQueue = App.requestQueue();
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0f));
        requestQueue.add(strReq);
    }
}
