/*
 * Runs a salary-loan application screen. It first asks the server whether the user prequalifies,
 * then loads the loan types into the period spinner and attaches an amount watcher that caps the
 * entry at the selected type's limit and draws a local repayment table into a WebView. The
 * schedule button posts the amount for a breakdown computed by the server, and those values fill
 * the fee views and the fields posted later. The borrow button checks the amount against the
 * stored minimum and maximum, asks for the PIN, and only after the server accepts it posts the
 * application. Each network step shares the one pDialog field, so a step that leaves the progress
 * dialog up relies on a later step to dismiss it.
 */
package tormetra.mobile.apps.gncc.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.HtmlTagHandler;

import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.adapters.AdapterBorrow;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.loans.BorrowLoan;
import tormetra.mobile.apps.gncc.loans.adapter.LoanType;
import tormetra.mobile.apps.gncc.loans.adapter.RepayPeriodAdapter;
import tormetra.mobile.apps.gncc.login.ResetPin;
import tormetra.mobile.apps.gncc.models.Borrow;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Screen state lives in instance fields written by network callbacks and listeners. Callbacks
 * always read the latest values, not the values current when a request was started.
 */
public class BorrowSalaryActivity extends AppCompatActivity {
    WebView webView;
    AlertDialog alertDialog;
    /**
     * Set to "1" once the loan types have been parsed. Proceed_Borrow posts a literal "0" for its
     * own loandisbursed parameter.
     */
    String loandisbursed = "0";
    /**
     * Rate of the selected loan type, parsed in the spinner listener. calculate and
     * proceedAfterPin multiply amounts by it, and it stays 0.0 until a type is selected.
     */
    double interestrate = 0.0;
    /**
     * Reloaded from the stored admin fee text on each calculate call.
     */
    double adminfee = 0.0;
    double pricipo = 0.0;
    double interestamount = 0.0;
    double loanborrowed = 0.0;
    double totalloan = 0.0;
    Spinner LoanPeriod;
    /**
     * Text of tvTotalAmount captured in proceedAfterPin. Proceed_Borrow treats exactly "0" as a
     * request it cannot process.
     */
    String totalAmount = "";
    String IntersteAmuount = "";
    /**
     * Raw body of the last schedule reply, posted back whole as the "data" parameter.
     */
    String dataResponse = "";
    MaterialButton Submit;
    /**
     * PIN typed into the confirmation dialog. It is kept in a field because getParams reads it
     * when Volley builds the request body, after onClick has returned.
     */
    String scode = "";
    Toolbar toolbar;
    ProgressDialog pDialog;
    SharedPreferences.Editor editor;
    AppCompatTextView tvTotalAmount, tvLimit;
    TextInputEditText tvLoanAmount;
    SharedPreferences sharedPreferences;
    /**
     * Filled in proceedAfterPin from the selected type's lines value and the trimmed amount text.
     */
    String amount, period;
    TextView mtitle;
    ArrayList<Borrow> borrows;
    /**
     * Written by calculate: initialamt is the entered amount and amtyote is that amount plus
     * interest. CalculateSchedule divides both by the number of rows.
     */
    double initialamt = 0.0, amtyote = 0.0;
    private RepayPeriodAdapter periodAdapter;
    /**
     * Log tag taken from BorrowLoan's simple class name, so log lines from this screen carry that
     * tag.
     */
    private String TAG = BorrowLoan.class.getSimpleName();
    RecyclerView recyclerView;
    private Spinner paymentSpinner;
    private String dueDate = "";
    private String[] prequalResult;
    private String[] cadvance;
    private Button ScheduleBtn;
    /**
     * Filled by CalculateSchedule, where each cash value is its stored rate times the amount in
     * the field.
     */
    double insuranceRate = 0, insuranceCash = 0, processingRate = 0, processingCash = 0, adminRate = 0, adminCash = 0;
    private TextView crbsearch, insurance, agency, yotesasa, pesataslim, taslimpesa, maombi;
    private TextView arrangement;
    /**
     * Filled from the last actionSchedule response. Proceed_Borrow posts them unchanged, except
     * Crbfee, which is only shown; the crb parameter comes from RealmUtils.getCRB().
     */
    double Crbfee = 0, Totaladminfee = 0, Insurancefee = 0, Loanamount = 0, Totalinterest = 0, Principle = 0, Processingfee = 0, Disburseamount = 0;
    /**
     * Strings copied from the schedule reply and posted unchanged as duedate, interestrate,
     * miprate, period and hrcashrate.
     */
    private String Expectedcleardate = "";
    private String scheduleInterestRate = "", Insurance = "", Duration = "", Processingrate = "";
    private AdapterBorrow adapterBorrow;
    private LinearLayout kiprono;
    private MaterialCardView otherCharges;
    /**
     * Loan type chosen in the spinner. It is null until the first selection, and while it is null
     * CalculateSchedule draws nothing.
     */
    private LoanType loanType;
    private TextView totalCash;
    private CoordinatorLayout japheeCoordinatorLayout;
    /**
     * Whole-number amount last produced by the text watcher. The spinner listener recalculates
     * with it when the type changes.
     */
    private double parsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_salary);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Preference store used by forgotpin to record where the reset-PIN flow came from and
        // where it goes.
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);
        yotesasa = findViewById(R.id.yotesasa);
        taslimpesa = findViewById(R.id.taslimpesa);
        pesataslim = findViewById(R.id.pesataslim);
        maombi = findViewById(R.id.maombi);
        kiprono = findViewById(R.id.kiprono);
        otherCharges = findViewById(R.id.otherCharges);
        totalCash = findViewById(R.id.totalCash);
        japheeCoordinatorLayout = findViewById(R.id.japheeCoordinatorLayout);
        ScheduleBtn = findViewById(R.id.ScheduleBtn);
        mtitle = findViewById(R.id.borrowloan001);
        tvLoanAmount = findViewById(R.id.loanAmt);
        tvTotalAmount = findViewById(R.id.tv_total);
        webView = findViewById(R.id.hapa);
        tvLimit = findViewById(R.id.tv_limit);
        paymentSpinner = findViewById(R.id.periodSpinner);
        // The adapter starts with no periods. getLoanTypes fills it after the prequalification
        // check passes.
        periodAdapter = new RepayPeriodAdapter(this);
        paymentSpinner.setAdapter(periodAdapter);
        recyclerView = findViewById(R.id.recyclerView);
        arrangement = findViewById(R.id.arrangement);
        crbsearch = findViewById(R.id.crbsearch);
        insurance = findViewById(R.id.insurance);
        agency = findViewById(R.id.agency);
        borrows = new ArrayList<Borrow>();
        // Starts the request chain. The amount watcher and the spinner listener are attached only
        // when getLoanTypes succeeds, so until then typing does not recalculate anything.
        GetPreQualifiedAmount();
        // Only an empty field or the exact text "0" is rejected here. The watcher rewrites other
        // forms, so "00" becomes "0" before a click can send it.
        ScheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final String AmountBorrowed = tvLoanAmount.getText().toString();
                    if (AmountBorrowed.isEmpty()) {
                        final Snackbar snackbar = Snackbar.make(japheeCoordinatorLayout, "Enter the Amount", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else if (AmountBorrowed.equalsIgnoreCase("0")) {
                        final Snackbar snackbar = Snackbar.make(japheeCoordinatorLayout, "Enter the Amount", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        actionSchedule(AmountBorrowed);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error:::" + e.getMessage());
                }
            }
        });
        Submit = findViewById(R.id.BorrowBtn);
        // Borrow click. It checks the amount against the stored minimum and maximum and opens the
        // PIN dialog only when the amount lies inside that range.
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String _amount = tvLoanAmount.getText().toString();
                    // The limits are read from RealmUtils at each click, so they follow whatever
                    // loan type setup stored last.
                    String maxAmount = RealmUtils.getMaxLoan();
                    String minAmount = RealmUtils.getMinLoan();
                    // Integer.parseInt throws on empty or decimal text, for example "5000.0". The
                    // catch below then only logs it, and the click does nothing visible.
                    int max = Integer.parseInt(maxAmount);
                    int min = Integer.parseInt(minAmount);
                    int amountChecker = Integer.parseInt(_amount);
                    Log.e(TAG, "amount to borrow:" + amountChecker);
                    Log.e(TAG, "amount of min:" + min);
                    Log.e(TAG, "amount of max:" + max);
                    // With min 500 and max 5000, an amount of 300 shows the minimum toast, 6000
                    // shows the maximum toast, and 2000 goes on to actionLoan.
                    if (amountChecker < min) {
                        Toast.makeText(BorrowSalaryActivity.this, "Minimum loan Amount required : " + min, Toast.LENGTH_SHORT).show();
                    } else if (amountChecker > max) {
                        Toast.makeText(BorrowSalaryActivity.this, "Maximum loan Amount required : " + max, Toast.LENGTH_SHORT).show();
                    } else {
                        if (amountChecker >= min && amountChecker <= max) {
                            Log.e(TAG, "amount to borrow:" + amountChecker);
                            Log.e(TAG, "amount of min:" + min);
                            Log.e(TAG, "amount of max:" + max);
                            actionLoan();
                        } else {
                            Toast.makeText(BorrowSalaryActivity.this, "Enter valid loan amount", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error:::" + e.getMessage());
                }
            }
        });
    }


    /**
     * Posts the amount with the phone number and the current loan code. The reply fills the
     * breakdown fields and views, and its "message" array becomes the rows of the schedule list.
     */
    private void actionSchedule(final String cash) {
        showDialog();
        // The list is emptied as the request starts. The reply then replaces it with a new list
        // parsed from "message".
        borrows.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.REDUCING_SCHEDULE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is closed before any parsing, so a reply that cannot
                        // be parsed still leaves the screen usable.
                        dismissDialog();
                        Log.e(TAG, "onResponse" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            dataResponse = response;
                            // The fields are assigned one by one. If a key is missing, the fields
                            // before it hold new values and the fields after it keep values from
                            // the previous call. The panels and the Borrow button are then not
                            // made visible here, so they keep their earlier state.
                            try {
                                Crbfee = jsonObject.getDouble("Crbfee");
                                Totaladminfee = jsonObject.getDouble("Totaladminfee");
                                Insurancefee = jsonObject.getDouble("Insurancefee");
                                Loanamount = jsonObject.getDouble("Loanamount");
                                Totalinterest = jsonObject.getDouble("Totalinterest");
                                Principle = jsonObject.getDouble("Principle");
                                Processingfee = jsonObject.getDouble("Processingfee");
                                Disburseamount = jsonObject.getDouble("Disburseamount");
                                Expectedcleardate = jsonObject.getString("Expectedcleardate");
                                scheduleInterestRate = jsonObject.getString("Interestrate");
                                Insurance = jsonObject.getString("Insurance");
                                Duration = jsonObject.getString("Duration");
                                Processingrate = jsonObject.getString("Processingrate");
                                // String.format uses the device's default locale, so 1234.5 shows
                                // as "K 1234.50", or with a comma decimal separator in locales
                                // that use one.
                                taslimpesa.setText("K " + String.format("%.2f", Totaladminfee));
                                maombi.setText("K " + String.format("%.2f", Principle));
                                pesataslim.setText("K " + String.format("%.2f", Totalinterest));
                                yotesasa.setText("K " + String.format("%.2f", Loanamount));
                                crbsearch.setText("K " + String.format("%.2f", Crbfee));
                                arrangement.setText("K " + String.format("%.2f", Disburseamount));
                                insurance.setText("K " + String.format("%.2f", Insurancefee));
                                agency.setText("K " + String.format("%.2f", Processingfee));
                                // The total view repeats the Loanamount value that yotesasa shows.
                                totalCash.setText("K " + String.format("%.2f", Loanamount));
                                otherCharges.setVisibility(View.VISIBLE);
                                Submit.setVisibility(View.VISIBLE);
                                kiprono.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                Log.e(TAG, "Exception::::" + e.getMessage());
                            }
                            // If "message" is missing or is not an array, the JSONException below
                            // is only logged, and the recycler keeps the adapter it had.
                            JSONArray jsonArray = jsonObject.getJSONArray("message");
                            Type type = new TypeToken<List<Borrow>>() {
                            }.getType();
                            String data = String.valueOf(jsonArray);
                            Log.e(TAG, "data" + data);
                            // Gson maps each array element onto a Borrow. A fresh AdapterBorrow is
                            // set on each reply instead of the old one being updated.
                            borrows = new Gson().fromJson(data, type);
                            adapterBorrow = new AdapterBorrow(BorrowSalaryActivity.this, borrows);
                            recyclerView.setAdapter(adapterBorrow);
                            adapterBorrow.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException::::" + e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the failure is reported through App and App.failed,
                // with no retry beyond the request's policy.
                App.postError(error);
                dismissDialog();
                App.failed(BorrowSalaryActivity.this);
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                // The keys are capitalised ("Phone", "Amount", "Loancode"), unlike those of the
                // other requests here, and they are sent exactly as written.
                Map<String, String> params = new HashMap<>();
                params.put("Phone", RealmUtils.getPhoneNumber());
                params.put("Amount", cash);
                params.put("Loancode", RealmUtils.getCurrentCode());
                Log.e(TAG, "getParams: " + new Gson().toJson(params));
                return params;
            }
        };
        // Each request uses the app's one queue with a cleared cache, so no cached response is ever
        // served for these POSTs.
        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        // DefaultRetryPolicy: 50000 ms timeout, one retry, backoff multiplier 1.0. Volley adds
        // timeout × multiplier before the retry, so the second attempt waits up to 100000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * PIN gate before submitting. Only a server reply of exactly "success" (ignoring case)
     * continues to proceedAfterPin.
     */
    private void actionLoan() {
        // Shows a fresh PIN dialog on each call. Cancel only closes it, and the forgot-PIN link
        // leaves for the reset flow.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pinconfirmation);
        final Button proceed = dialog.findViewById(R.id.PinConfirmProceed);
        final Button Cancel = dialog.findViewById(R.id.PinConfirmCancel);
        final EditText code = dialog.findViewById(R.id.PinConfirmDE);

        TextView forgotPin = dialog.findViewById(R.id.forgotPin);
        // The forgot-PIN text is a string resource rendered as HTML, with HtmlTagHandler handling
        // tags Html does not support by default.
        forgotPin.setText(Html.fromHtml(getString(R.string.i_forgot_my_pin), null, new HtmlTagHandler()));
        forgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotpin(view);
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                scode = code.getText().toString();
                // An empty PIN only shows a toast. No request is sent and the dialog stays open.
                if (scode.equalsIgnoreCase("")) {
                    App.showToast(BorrowSalaryActivity.this, "Enter all fields");
                } else {
                    // The progress dialog opened here is closed by this request's failure paths,
                    // or further along the proceedAfterPin path.
                    showDialog();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_PIN_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "confirm pin onResponse: " + response);
                            // On success only the PIN dialog closes. The progress dialog stays up
                            // through proceedAfterPin and Proceed_Borrow, which dismiss it on every
                            // outcome.
                            if (response.equalsIgnoreCase("success")) {
                                dialog.dismiss();
                                proceedAfterPin();
                            } else {
                                dismissDialog();
                                // A reply containing the pdoexception string resource gets a fixed
                                // wrong-PIN message. Any other non-success reply is shown to the
                                // user as the raw text.
                                if (response.contains(getString(R.string.pdoexception))) {
                                    App.showToast(BorrowSalaryActivity.this, "Kindly check the pin you entered.");
                                } else {
                                    App.showToast(BorrowSalaryActivity.this, response);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            App.postError(error);
                            dismissDialog();
                            // An error that carries a response body gets the connectivity toast.
                            // An error without one goes to App.failed instead.
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                App.showToast(BorrowSalaryActivity.this, "Kindly check if you have internet access.");
                                System.out.println("Error getting info --->" + response.data.toString());
                            } else {
                                String className = error.getClass().getSimpleName();
                                if (!TextUtils.isEmpty(className)) {
                                    System.out.println("Error getting info --->" + className);
                                }

                                App.failed(BorrowSalaryActivity.this);
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            // The PIN is sent with the device id, the device unique id and the
                            // phone number, so the server can match it to this device.
                            params.put("pin", scode);
                            params.put("deviceid", RealmUtils.getDeviceId());
                            params.put("uniqid", RealmUtils.getDeviceUniqueId());
                            params.put("phone", RealmUtils.getPhoneNumber());
                            return params;
                        }
                    };
                    RequestQueue mRequestQueue = App.requestQueue();
                    mRequestQueue.getCache().clear();
                    stringRequest.setShouldCache(false);
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                            1,
                            1.0f));
                    mRequestQueue.add(stringRequest);
                }
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Marks the reset-PIN flow in preferences, closes this screen, opens ResetPin, and asks the
     * server to send the reset SMS.
     */
    public void forgotpin(View view) {
        // Each key is written by its own editor with apply(), so the three writes are queued
        // separately and none of them blocks.
        sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_FROM, "resetpin").apply();
        sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_TO, "ResetPin").apply();
        sharedPreferences.edit().putString(StoredPreferences.KEY_RESETPINPAGE_FROM, "BorrowSalaryActivity").apply();
        // finish() runs before startActivity. The SMS request is then queued while this activity
        // is finishing, and its callbacks still show toasts through it.
        finish();
        startActivity(new Intent(this, ResetPin.class));
        sendSms();
    }

    /**
     * Builds an HTML table with one row per instalment, the row count taken from the selected
     * type's lines value, and loads it into the WebView. It does nothing when no type is selected.
     */
    private void CalculateSchedule() {
        if (loanType != null) {
            // The fixed head holds the table styling and the header row. Rows are appended below
            // and the closing tags are added at the end.
            StringBuilder html = new StringBuilder("<!DOCTYPE html>\n" +

                    "<html>\n" +
                    "<head>\n" +
                    "<style>\n" +
                    "table {\n" +
                    "    border-collapse: collapse;\n" +
                    "    width: 100%;" +
                    "font-size:10px;\n" +
                    "  \t" +
                    "border: 1px solid black;\n" +
                    "}\n" +

                    "\n" +
                    "th, td {" +
                    "\n" +
                    "    text-align: left;" +
                    "\n" +
                    "border: 1px solid black;\n" +
                    "    padding: 15px;" +
                    "\n" +
                    "}" +
                    "\n\n" +

                    "tr:nth-child(even){background-color: #FFFFFF}" +
                    "\n\n" +

                    "th {\n" +
                    "    background-color: #673AB7;\n" +
                    "    color: white;\n" +
                    "}\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\n" +
                    "\n" +
                    "<table>\n" +
                    "  <tr>\n" +
                    "    <th>Date</th>\n" +
                    "    <th>Principal</th>\n" +
                    "    <th>Interest</th>\n" +
                    "    <th>Admin Fee</th>\n" +
                    "    <th>Amount</th>\n" +
                    "  </tr>\n");
            // Dates start from today. Each row advances the calendar before formatting, so the
            // first due date is one period after today.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String strDate = df.format(c.getTime());
            System.out.println(strDate);
            // This parse sits outside the try below. Non-numeric lines text throws out of this
            // method, and calculate's catch logs it without redrawing the table.
            double amortization_scheduled_loan = Double.parseDouble(loanType.lines);
            System.out.println(" OUR PRINCIPLE IS:::" + tvLoanAmount.getText().toString());
            System.out.println(" OUR TOTAL LOAN IS:::" + tvTotalAmount.getText().toString());
            // Example: initialamt 1000, amtyote 1100 and lines "4" give 250 principal, 275 amount
            // and 25 interest on every row.
            double principalPerRow = initialamt / amortization_scheduled_loan;
            double amountPerRow = amtyote / amortization_scheduled_loan;
            double interestPerRow = amountPerRow - principalPerRow;
            // The pattern keeps at most one decimal and groups thousands, with Java's default
            // half-even rounding, so 1234.56 prints as "1,234.6" and 250.0 as "250".
            DecimalFormat formatter = new DecimalFormat("###,###.#");
            double adminPerRow;
            try {
                // The amount is read from the field again rather than taken from initialamt. The
                // stored rates are multiplied by it, and each product is kept in its field.
                double amountReq = Double.parseDouble(tvLoanAmount.getText().toString().trim());
                adminRate = Double.parseDouble(RealmUtils.getCashAdvanceAdminFee());
                insuranceRate = Double.parseDouble(RealmUtils.getInsurance());
                processingRate = Double.parseDouble(RealmUtils.getProcessing());
                Log.e(TAG, "Initial Amount " + amountReq);
                Log.e(TAG, "AdminFee Rate " + adminRate);
                Log.e(TAG, "Insurance Rate " + insuranceRate);
                Log.e(TAG, "Processing Rate " + processingRate);
                insuranceCash = insuranceRate * amountReq;
                processingCash = processingRate * amountReq;
                // Example: admin rate 0.05 on 1000 gives adminCash 50. Over 4 rows the admin
                // column shows 12.5 on each row.
                adminCash = adminRate * amountReq;
                Log.e(TAG, "AdminFee Amount " + adminCash);
                Log.e(TAG, "Insurance Amount " + insuranceCash);
                Log.e(TAG, "Processing Amount " + processingCash);
                adminPerRow = adminCash / amortization_scheduled_loan;
                // The loop compares an int with a double, so lines "2.5" produces 3 rows. A count
                // of 0 makes every per-row division infinite, but then no row is printed.
                for (int i = 0; i < amortization_scheduled_loan; i++) {
                    // Only the exact name "1 Day LOAN" (ignoring case) uses daily steps. Every
                    // other type steps 7 days per row, and dueDate ends as the last row's date.
                    if (loanType.message.equalsIgnoreCase("1 Day LOAN")) {
                        c.add(Calendar.DATE, 1);
                    } else {
                        c.add(Calendar.DATE, 7);
                    }
                    dueDate = df.format(c.getTime());
                    Log.e(TAG, "CalculateSchedule: Printed due date is " + dueDate);
                    html.append(" <tr>\n" +
                            "<td>").append(dueDate).append("</td>\n").append(
                            "<td>").append(formatter.format(principalPerRow)).append("</td>\n").append(
                            "<td>").append(formatter.format(interestPerRow)).append("</td>\n").append(
                            "<td>").append(formatter.format(adminPerRow)).append("</td>\n").append(
                            "<td>").append(formatter.format(amountPerRow)).append("</td>\n").append(
                            " </tr>\n"
                    );
                }
            } catch (Exception e) {
                // When something in the try fails, the rows built so far stay. The table is still
                // closed and loaded below.
                Log.e(TAG, "Calculation Exception::::" + e.getMessage());
            }
            html.append("</table>\n" +
                    "\n" +
                    "</body>\n" +
                    "</html>");

            // With a null base URL the page loads as plain data, and everything it needs is inline
            // in the string.
            webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * Runs after the PIN is accepted, with the progress dialog still showing. It gathers the
     * period and the amounts and passes the total text on to Proceed_Borrow.
     */
    private void proceedAfterPin() {
        period = String.valueOf(loanType.lines);
        amount = tvLoanAmount.getText().toString().trim();
        totalAmount = tvTotalAmount.getText().toString().trim();
        // Example: an amount of "1000" at rate 0.1 gives a fee of 100.0, stored as the text
        // "100.0".
        double fee = Double.parseDouble(amount) * interestrate;//This is the interest on the amount the client is borrowing
        System.out.println("The system generated interest is::::" + fee);
        IntersteAmuount = Double.toString(fee);
        if (!period.equalsIgnoreCase("") && !amount.equalsIgnoreCase("")) {
            System.out.println("The total Amount is ::::" + totalAmount);
            System.out.println("The total Loan Amount is ::::" + totalAmount);
            System.out.println(" Total Interest Before Posting :::" + interestamount);
            System.out.println(" Total adminfee Before Posting:::" + adminfee);
            // The total passed here is the local estimate text. The borrow request itself posts
            // the values from the last schedule reply.
            Proceed_Borrow(totalAmount);
        } else {
            // The progress dialog is closed here because no request follows on this path.
            dismissDialog();
            if (period.equalsIgnoreCase("")) {
                App.showToast(BorrowSalaryActivity.this, "The loan period is required");

            } else if (amount.equalsIgnoreCase("")) {
                App.showToast(BorrowSalaryActivity.this, "Kindly fill in all the details.");
                tvLoanAmount.setError("Loan amount is required.");
            }
        }

    }

    /**
     * Sends the loan application with the last schedule's values. A total of exactly "0" instead
     * shows a failure dialog whose OK closes this screen.
     */
    public void Proceed_Borrow(final String _totalAmount) {
        System.out.println(" Total amount as at posting:::" + _totalAmount);
        System.out.println(" Total adminfee as at posting:::" + adminfee);
        System.out.println(" Total Interest as at posting:::" + IntersteAmuount);
        System.out.println(" Total amount we are dea as at posting:::" + _totalAmount);
        if (_totalAmount.equalsIgnoreCase("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BorrowSalaryActivity.this)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setMessage("Sorry but we cannot process your request at this time, kindly try again later. Or call customer support")
                    .setTitle("Request failed").setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dismissDialog();
            dialog.show();
            // The button is looked up only after show(), once the dialog's views exist, and is
            // stretched to the full dialog width.
            Button submit_button1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            submit_button1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.BORROW_SALARY_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("BORROW RESPONSE ->", response);
                            // Only a reply of exactly "success" (ignoring case) shows the result
                            // dialog. Any other text, even one that reports success in other
                            // words, shows the failure dialog.
                            if (response.equalsIgnoreCase("success")) {
                                rateAppHere(BorrowSalaryActivity.this, false);
                                dismissDialog();
                            } else {
                                Log.d("SERVE RESPOND:::", response);
                                AlertDialog.Builder builder = new AlertDialog.Builder(BorrowSalaryActivity.this)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                // After a failed application, OK goes to the home
                                                // screen through AppUtils, not through this class's
                                                // goHome.
                                                AppUtils.goHome(BorrowSalaryActivity.this);
                                            }
                                        }).setMessage("Your loan application was not successful, kindly try again later.")
                                        .setTitle("Request failed").setCancelable(false);
                                AlertDialog dialog1 = builder.create();
                                dialog1.setCanceledOnTouchOutside(false);
                                dismissDialog();
                                dialog1.show();
                                Button submit_button1 = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                                submit_button1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    App.postError(error);
                    dismissDialog();
                    App.failed(BorrowSalaryActivity.this);
                }
            }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Amounts come from the last schedule reply, the type name and code from the
                    // selected loanType, and crb and loanproduct from RealmUtils. totalloan and
                    // loanborrowed both carry Loanamount, and arrange carries Totaladminfee.
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", RealmUtils.getPhoneNumber());
                    params.put("uniqueid", RealmUtils.getDeviceUniqueId());
                    params.put("totalloan", String.valueOf(Loanamount));
                    params.put("loanborrowed", String.valueOf(Loanamount));
                    params.put("interestamount", String.valueOf(Totalinterest));
                    params.put("interestrate", scheduleInterestRate);
                    params.put("principle", String.valueOf(Principle));
                    params.put("adminfee", String.valueOf(Totaladminfee));
                    params.put("period", Duration);
                    params.put("loandisbursed", "0");
                    params.put("loantype", loanType.message);
                    params.put("loancode", loanType.code);
                    params.put("duedate", Expectedcleardate);
                    params.put("arrange", String.valueOf(Totaladminfee));
                    params.put("crb", RealmUtils.getCRB());
                    params.put("mip", String.valueOf(Insurancefee));
                    params.put("hrcash", String.valueOf(Processingfee));
                    params.put("loanproduct", RealmUtils.getLoanProduct());
                    params.put("miprate", Insurance);
                    params.put("hrcashrate", Processingrate);
                    params.put("data", dataResponse);
                    params.put("cashtosend", String.valueOf(Disburseamount));
                    Log.e(TAG, "getParams: " + new Gson().toJson(params));
                    return params;
                }
            };

            RequestQueue requestQueue = App.requestQueue();
            requestQueue.getCache().clear();
            stringRequest.setShouldCache(false);
            // No retry: a borrow POST sent again after a slow reply could apply for the loan twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                    0,
                    1.0f));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Shows the non-cancelable success dialog. Passing true for airtime swaps in airtime wording;
     * with false the layout's own texts stay.
     */
    public void rateAppHere(final Activity activity, boolean airtime) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loan, null, false);
        TextView title = view.findViewById(R.id.tv_title);
        TextView desc = view.findViewById(R.id.tv_label);
        if (airtime) {
            title.setText("Airtime");
            desc.setText("Your Airtime application was successful! you will receive an SMS from us shortly.");
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The width is written into the window attributes before show(), so the dialog opens at
        // full width.
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome(activity);
            }
        });
        // The rate button navigates home first and then opens the store listing. The intent is
        // limited to the Play Store app package.
        view.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=tormetra.mobile.apps.gncc");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.setPackage("com.android.vending");
                goHome(activity);
                startActivity(goToMarket);
            }
        });
        dialog.show();
    }

    /**
     * The intent clears the task, so Home becomes the only screen and back cannot return here. It
     * is built on this activity but started from the one passed in.
     */
    public void goHome(Activity activity) {
        Intent intent = new Intent(BorrowSalaryActivity.this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Returns the product of two numeric strings as text, or null when either does not parse. For
     * example, "1000" and "0.02" give "20.0".
     */
    private String calculateCRB(String str1, String str2) {
        String res = null;
        try {
            Double mul = Double.parseDouble(str1) * Double.parseDouble(str2);
            Log.e(TAG, "calculateCRB" + mul);
            res = String.valueOf(mul);
        } catch (Exception e) {
            Log.e(TAG, "calculateCRB Exception");
        }
        return res;
    }

    /**
     * Asks the server whether this user prequalifies. Depending on the reply it goes home,
     * continues to getLoanTypes, or shows the reply in a failure dialog.
     */
    public void GetPreQualifiedAmount() {
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_PREQUALIFY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response ya System", response);
                        // Only the text before the first "-" is compared. A reply with no "-" is
                        // compared whole.
                        prequalResult = response.split("-");
                        System.out.println(" Prequalified amount is ::::" + response);
                        if (prequalResult[0].equalsIgnoreCase("no record exists")) {
                            dismissDialog();
                            App.showToast(BorrowSalaryActivity.this, "You do not qualify for a loan.");
                            AppUtils.goHome(BorrowSalaryActivity.this);
                        } else {
                            // On this reply the progress dialog stays up, and getLoanTypes closes
                            // it whether it succeeds or fails.
                            if (prequalResult[0].equalsIgnoreCase("unclaimed borrow exists")) {
                                getLoanTypes();
                            } else {
                                // Any other reply is rendered as HTML in a non-cancelable dialog.
                                // Its OK clears the task and opens Home.
                                AlertDialog.Builder builder = new AlertDialog.Builder(BorrowSalaryActivity.this)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(BorrowSalaryActivity.this, Home.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                        }).setMessage(Html.fromHtml(response, null, new HtmlTagHandler())).setTitle("Request failed").setCancelable(false);
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dismissDialog();
                                dialog.show();
                                Button submit_button1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                submit_button1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                App.postError(error);
                // A network error only shows a toast. The screen stays open with an empty period
                // list and no amount watcher.
                App.showToast(BorrowSalaryActivity.this, R.string.request_failed);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                // The app version is sent as a fixed number in text form, here and in
                // getLoanTypes.
                params.put("appversion", String.valueOf(20));
                return params;
            }
        };
        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the loan types for the current product. On success it fills the spinner, stores the
     * first type's rates, and attaches the amount watcher and the spinner listener that drive the
     * local calculation.
     */
    private void getLoanTypes() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.SALARY_LOAN_TYPE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("loanTypes response:", response);
                        // Only the exact text "[]" counts as an empty list. A reply that is not a
                        // list of loan types closes the progress dialog and shows the failure toast.
                        if (response.equalsIgnoreCase("[]")) {
                            dismissDialog();
                            Toast.makeText(BorrowSalaryActivity.this, "Requests cant be processed", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            try {
                                Type type = new TypeToken<ArrayList<LoanType>>() {
                                }.getType();
                                // A reply that is not a JSON array of loan types makes Gson throw
                                // JsonParseException, which the catch below handles.
                                ArrayList<LoanType> types = new Gson().fromJson(response, type);
                                // The spinner's list is replaced rather than added to, so a second
                                // successful load does not duplicate types.
                                periodAdapter.periods.clear();
                                periodAdapter.periods.addAll(types);
                                periodAdapter.notifyDataSetChanged();
                                loandisbursed = "1";
                                // The first type's fee rates are stored as defaults until the
                                // spinner reports a selection. A missing key in that entry aborts
                                // the rest of the setup, as a failed request does.
                                JSONArray data = new JSONArray(response);
                                JSONObject object = data.getJSONObject(0);
                                object.getString("rate");
                                String adminfee = object.getString("adminfee");
                                String commissionrate = object.getString("commissionrate");
                                String crb = object.getString("Crb");
                                String processing = object.getString("Processing");
                                // These values go into RealmUtils, where calculate and
                                // CalculateSchedule read the admin and processing rates.
                                RealmUtils.setCashAdvanceAdminFee(adminfee);
                                RealmUtils.setCRB(crb);
                                RealmUtils.setCommission(commissionrate);
                                RealmUtils.setProcessing(processing);
                                // The watcher is attached only here, after the types have loaded.
                                tvLoanAmount.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    }

                                    // Normalises the amount field on every edit. It drops any
                                    // fraction ("1500.7" becomes "1500"), caps the value at the
                                    // limit in tvLimit, and recalculates the local estimate. A
                                    // text that Double.parseDouble cannot read, such as a lone
                                    // ".", counts as 0.
                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        if (!editable.toString().isEmpty()) {
                                            String text = editable.toString();
                                            try {
                                                parsed = Double.parseDouble(text);
                                            } catch (NumberFormatException e) {
                                                parsed = 0;
                                            }
                                            // The watcher is detached before setText because
                                            // setting text inside afterTextChanged would otherwise
                                            // run this same method again.
                                            tvLoanAmount.removeTextChangedListener(this);
                                            // The cursor is put back where it was, or at the end
                                            // if the text got shorter. For "1500.7" with the
                                            // cursor at 6, the new "1500" puts it at 4.
                                            int cursorPosition = tvLoanAmount.getSelectionEnd();
                                            tvLoanAmount.setText(String.valueOf((int) parsed));
                                            if (cursorPosition > tvLoanAmount.getText().length()) {
                                                tvLoanAmount.setSelection(tvLoanAmount.getText().length());
                                            } else {
                                                tvLoanAmount.setSelection(cursorPosition);
                                            }
                                            tvLoanAmount.addTextChangedListener(this);
                                            Log.e(TAG, "afterTextChanged: parsed:" + parsed);
                                            // While tvLimit is empty (no type selected yet), the
                                            // text is still made whole but nothing is hidden or
                                            // recalculated.
                                            if (!tvLimit.getText().toString().isEmpty()) {
                                                // Amounts above the limit are replaced with the
                                                // limit text itself, and the watcher stays detached
                                                // for that replacement. With a limit of 5000, typing
                                                // 7000 leaves "5000" and calculates with 5000. As for
                                                // any change, the last server schedule is hidden.
                                                if (parsed > Double.valueOf(tvLimit.getText().toString())) {
                                                    otherCharges.setVisibility(View.GONE);
                                                    Submit.setVisibility(View.GONE);
                                                    kiprono.setVisibility(View.GONE);
                                                    tvLoanAmount.removeTextChangedListener(this);
                                                    tvLoanAmount.setText(tvLimit.getText());
                                                    tvLoanAmount.setSelection(tvLoanAmount.getText().length());
                                                    parsed = Double.parseDouble(tvLoanAmount.getText().toString());
                                                    App.showToast(BorrowSalaryActivity.this, "Requested amount cannot exceed N " + tvLimit.getText());
                                                    calculate(parsed);
                                                    tvLoanAmount.addTextChangedListener(this);
                                                } else {
                                                    otherCharges.setVisibility(View.GONE);
                                                    Submit.setVisibility(View.GONE);
                                                    kiprono.setVisibility(View.GONE);
                                                    calculate(parsed);
                                                }
                                            }
                                        } else {
                                            // An emptied field is refilled with "0". The watcher
                                            // is still attached, so this setText runs it again for
                                            // "0" before the lines below run.
                                            tvLoanAmount.setText("0");
                                            tvLoanAmount.setSelection(tvLoanAmount.getText().length());
                                            otherCharges.setVisibility(View.GONE);
                                            Submit.setVisibility(View.GONE);
                                            kiprono.setVisibility(View.GONE);
                                            calculate(0);
                                        }
                                    }
                                });
                                // Choosing a type copies its rates, limit and code into RealmUtils
                                // and the fields, hides the server breakdown, and recalculates
                                // with the last amount.
                                paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        loanType = periodAdapter.periods.get(i);
                                        RealmUtils.setCashAdvanceInterestRate(loanType.rate);
                                        RealmUtils.setCashAdvanceAdminFee(loanType.adminfee);
                                        interestrate = Double.parseDouble(loanType.rate);
                                        // The limit is shown as the type's text. The watcher later
                                        // reads it with Double.valueOf, so a non-numeric limit
                                        // throws from inside the watcher.
                                        tvLimit.setText(loanType.loanlimit);
                                        RealmUtils.setCRB(loanType.Crb);
                                        RealmUtils.setCommission(loanType.commissionrate);
                                        RealmUtils.setProcessing(loanType.Processing);
                                        RealmUtils.setCurrentLoanCode(loanType.code);
                                        otherCharges.setVisibility(View.GONE);
                                        Submit.setVisibility(View.GONE);
                                        kiprono.setVisibility(View.GONE);
                                        calculate(parsed);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                                // The listener is set before the first item is selected, so the
                                // selection's callback sets loanType, interestrate and the limit.
                                paymentSpinner.setSelection(0, true);
                                // Prefills the amount with the first type's limit. This text
                                // change runs the watcher like typing would.
                                tvLoanAmount.setText(periodAdapter.getItem(0).loanlimit);
                                tvLoanAmount.setSelection(tvLoanAmount.getText().length());
                                RealmUtils.setCurrentLoanCode(periodAdapter.getItem(0).code);
                                dismissDialog();
                            } catch (JSONException | JsonParseException e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error:::" + e.getLocalizedMessage());
                                dismissDialog();
                                App.showToast(BorrowSalaryActivity.this, R.string.request_failed);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                App.postError(error);
                App.showToast(BorrowSalaryActivity.this, R.string.request_failed);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                // The product code is read from RealmUtils, so it has to be stored before this
                // screen opens.
                params.put("code", RealmUtils.getCurrentProductCode());
                params.put("appversion", String.valueOf(20));
                Log.e(TAG, "getLoanTypes getParams::::" + new Gson().toJson(params));
                return params;
            }
        };
        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Estimates the total as amount × rate + amount and redraws the local schedule. Example: 1000
     * at rate 0.1 gives 1100.0, written to tvTotalAmount and read back into amtyote.
     */
    private void calculate(double _amount) {
        try {
            // The stored admin fee must parse as a number. If it does not, the catch below logs
            // the error and the total and table keep their previous values.
            adminfee = Double.parseDouble(RealmUtils.getCashAdvanceAdminFee());
            Double total = (interestrate * _amount) + _amount;
            tvTotalAmount.setText(Double.toString(total));
            Log.e(TAG, "TOTAL LOAN AMOUNT " + tvTotalAmount.getText().toString());
            initialamt = _amount;
            amtyote = Double.parseDouble(tvTotalAmount.getText().toString());
            CalculateSchedule();
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * Asks the server to send the reset-PIN SMS. No progress dialog is shown, and a toast appears
     * only for a non-"success" reply or an error that carries a body.
     */
    private void sendSms() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.SEND_RESET_PIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.equalsIgnoreCase("success")) {
                    App.showToast(BorrowSalaryActivity.this, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                App.postError(error);
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    App.showToast(BorrowSalaryActivity.this, "Kindly check if you have internet access.");
                    System.out.println("Error getting info --->" + response.data.toString());

                } else {
                    String className = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(className)) {
                        System.out.println("Error getting info --->" + className);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("phone", RealmUtils.getPhoneNumber());
                return params;
            }
        };
        RequestQueue requestQueue = App.requestQueue();
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Each call creates a new progress dialog and overwrites pDialog. Calls must not overlap,
     * because dismissDialog can only close the most recent one.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void dismissDialog() {
        // The checks make extra calls harmless: nothing happens when no dialog exists, when it is
        // already closed, or when the activity is finishing.
        if (pDialog != null && pDialog.isShowing() && !isFinishing()) {
            pDialog.dismiss();
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onStop() {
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
