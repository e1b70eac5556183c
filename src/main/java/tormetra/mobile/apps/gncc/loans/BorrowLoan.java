/*
 * Runs the member's loan request screen from eligibility check to final submission. onCreate
 * starts GetPreQualifiedAmount. When its reply passes, getLoanTypes fills the period spinner,
 * stores the first type's rates through RealmUtils, and attaches the amount watcher and spinner
 * listener; both call calculate, which draws a local HTML instalment preview. ScheduleBtn posts
 * the amount to the schedule endpoint, whose reply fills the summary fields and shows Submit.
 * Submit opens a PIN dialog, and after the server confirms the PIN, proceedAfterPin and
 * Proceed_Borrow post the figures from the last schedule reply. All requests share
 * App.requestQueue(), and the progress dialog is shared through pDialog.
 */
package tormetra.mobile.apps.gncc.loans;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.loans.adapter.LoanType;
import tormetra.mobile.apps.gncc.loans.adapter.RepayPeriodAdapter;
import tormetra.mobile.apps.gncc.login.ResetPin;
import tormetra.mobile.apps.gncc.models.Borrow;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Each network call here clears the shared queue's cache, turns caching off for its request and
 * sets a 50 000 ms timeout. Only the borrow POST in Proceed_Borrow drops retries to zero.
 */
public class BorrowLoan extends AppCompatActivity {
    MaterialButton Submit;
    WebView webView;
    AppCompatTextView tvLimit;
    Toolbar toolbar;
    RecyclerView recyclerView;
    TextInputEditText tvLoanAmount;
    AppCompatTextView tvTotalAmount;
    String loandisbursed = "0";
    SharedPreferences sharedPreferences;
    /**
     * Set from the selected loan type's rate string. calculate and proceedAfterPin both take
     * interest as rate times amount, so a rate of 0.1 on 1000 gives 100.
     */
    double interestrate = 0;
    double adminfee = 0;
    double pricipo = 0;
    double interestamount = 0;
    double loanborrowed = 0;
    double totalloan = 0;
    String period;
    String amount;
    String totalAmount = "";
    String IntersteAmuount = "";
    /**
     * Raw text of the last schedule reply. It is stored before any field is parsed, and
     * Proceed_Borrow posts it whole as the "data" parameter.
     */
    String dataResponse = "";
    /**
     * Replaced, not merged, by each schedule reply. actionSchedule clears it before sending so
     * that stale rows are dropped.
     */
    ArrayList<Borrow> borrows;
    /**
     * PIN typed in the confirmation dialog. getParams reads it when the request is built, so it
     * holds the value from the latest confirm click.
     */
    String scode = "";
    /**
     * Only the dialog from the most recent showDialog call is kept, so dismissDialog can close
     * only that one.
     */
    ProgressDialog pDialog;
    SharedPreferences.Editor editor;
    private Spinner paymentSpinner;
    TextView mtitle;
    private AdapterBorrow adapterBorrow;
    /**
     * Principal passed to the last calculate call. CalculateSchedule divides it by the instalment
     * count for the Principal column.
     */
    double initialamt = 0;
    /**
     * Principal plus interest read back from tvTotalAmount in calculate. CalculateSchedule divides
     * it for the Amount column.
     */
    double amtyote = 0;
    AlertDialog alertDialog;
    private TextView yotesasa, taslimpesa, maombi, pesataslim, crbsearch, arrangement, insurance, agency;
    private LinearLayout kiprono;
    private String TAG = BorrowLoan.class.getSimpleName();
    /**
     * Holds the date of the last row written by CalculateSchedule, which is the final instalment's
     * due date.
     */
    private String dueDate = "";
    Spinner LoanPeriod;
    /**
     * These rate and cash pairs are refilled by CalculateSchedule. Each cash value is its rate
     * times the typed amount, so 0.02 on 1000 gives 20.
     */
    double insuranceRate = 0;
    double insuranceCash = 0;
    double processingRate = 0;
    double processingCash = 0;
    double adminRate = 0;
    double adminCash = 0;
    /**
     * Pieces of the prequalification reply split on "-". Only the first piece is tested.
     */
    private String[] prequalResult, cadvance;
    private CoordinatorLayout japheeCoordinatorLayout;

    private RepayPeriodAdapter periodAdapter;
    /**
     * Stays null until the spinner reports a selection, and CalculateSchedule draws nothing while
     * it is null. proceedAfterPin and Proceed_Borrow read its lines, message and code.
     */
    private LoanType loanType;
    private MaterialCardView otherCharges;
    private TextView totalCash;
    /**
     * These figures are filled only by a parsed schedule reply. Proceed_Borrow posts them as they
     * are, not the locally calculated preview.
     */
    double Totaladminfee = 0;
    double Insurancefee = 0;
    double Loanamount = 0;
    double Totalinterest = 0;
    double Principle = 0;
    double Processingfee = 0;
    double Disburseamount = 0;
    /**
     * These text values from the schedule reply are posted unchanged. Expectedcleardate becomes
     * "duedate" and Duration becomes "period".
     */
    private String Expectedcleardate = "";
    private String scheduleInterestRate = "";
    private String Insurance = "";
    private String Duration = "";
    private String Processingrate = "";
    private Button ScheduleBtn;

    /**
     * Binds the views and installs an empty period adapter, then starts the prequalification
     * request. The amount watcher and spinner listener are attached only later, in getLoanTypes,
     * so early edits trigger no calculation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_salary);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        // The adapter starts empty. getLoanTypes replaces its periods list once loan types arrive.
        periodAdapter = new RepayPeriodAdapter(this);
        paymentSpinner.setAdapter(periodAdapter);
        recyclerView = findViewById(R.id.recyclerView);
        mtitle.setText(getString(R.string.borrow_cash_advance));
        arrangement = findViewById(R.id.arrangement);
        crbsearch = findViewById(R.id.crbsearch);
        insurance = findViewById(R.id.insurance);
        agency = findViewById(R.id.agency);

        borrows = new ArrayList<>();

        // Shows the progress dialog. It stays up through getLoanTypes when the member qualifies.
        GetPreQualifiedAmount();

        ScheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String amountText = tvLoanAmount.getText().toString();
                    // Empty text and the exact text "0" are rejected. Because the watcher rewrites
                    // the field as a whole number, typing "0.5" becomes "0" and is rejected here
                    // too.
                    if(amountText.isEmpty()){
                        Snackbar.make(japheeCoordinatorLayout, "Enter the Amount", Snackbar.LENGTH_SHORT).show();
                    }else{
                        if(amountText.equalsIgnoreCase("0")){
                            Snackbar.make(japheeCoordinatorLayout, "Enter the Amount", Snackbar.LENGTH_SHORT).show();
                        }else{
                            // Sends the field text as typed, after the watcher has reduced it to a
                            // whole number and clamped it to the limit.
                            actionSchedule(amountText);
                        }
                    }
                }catch (Exception e){
                    // Any failure while reading the field is only logged, and no request is sent.
                    Log.e(TAG, "Error:::"+e.getMessage());
                }
            }
        });

        // In the shown code, Submit is made visible only by a parsed schedule reply. It is hidden
        // by period selections and by amount edits checked against the limit.
        Submit = findViewById(R.id.BorrowBtn);
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the PIN dialog. The borrow request is sent only after the server
                    // accepts the PIN.
                    actionLoan();
                }catch (Exception e){
                    Log.e(TAG, "Error:::"+e.getMessage());
                }
            }
        });

    }

    /**
     * Posts the amount with the phone number and the current loan code. The reply fills the
     * summary views, reveals the fee card and Submit, and rebuilds the schedule list from the
     * "message" array.
     */
    private void actionSchedule(String amount) {
        showDialog();
        // Empties the list before sending so that an unparsable reply does not leave earlier rows
        // in this field.
        borrows.clear();
        StringRequest request = new StringRequest(Request.Method.POST, EndPoints.REDUCING_SCHEDULE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                Log.e(TAG, "onResponse"+response);
                try {
                    // If the reply is not a JSON object, the outer catch logs it. The list and
                    // summary then stay as they were, and the progress dialog is already closed.
                    JSONObject jsonObj = new JSONObject(response);
                    // Stored before the summary fields are read, so the raw reply is posted later
                    // even if parsing stops partway.
                    dataResponse = response;
                    try {
                        // A missing or non-numeric field stops the summary here. The fee card and
                        // Submit are then not made visible, so they keep their earlier state, while
                        // the list below is still filled from "message". Crbfee is read as an int,
                        // so a fractional value is truncated before display.
                        int Crbfee = jsonObj.getInt("Crbfee");
                        Totaladminfee = jsonObj.getDouble("Totaladminfee");
                        Insurancefee = jsonObj.getDouble("Insurancefee");
                        Loanamount = jsonObj.getDouble("Loanamount");
                        Totalinterest = jsonObj.getDouble("Totalinterest");
                        Principle = jsonObj.getDouble("Principle");
                        Processingfee = jsonObj.getDouble("Processingfee");
                        Disburseamount = jsonObj.getDouble("Disburseamount");
                        Expectedcleardate = jsonObj.getString("Expectedcleardate");
                        scheduleInterestRate = jsonObj.getString("Interestrate");
                        Insurance = jsonObj.getString("Insurance");
                        Duration = jsonObj.getString("Duration");
                        Processingrate =  jsonObj.getString("Processingrate");
                        // String.format follows the device's default locale, so the decimal
                        // separator may be a comma. For example, 1234.5 shows as "K 1234.50".
                        taslimpesa.setText("K " + String.format("%.2f", Totaladminfee));
                        maombi.setText("K " + String.format("%.2f", Principle));
                        pesataslim.setText("K " + String.format("%.2f", Totalinterest));
                        yotesasa.setText("K " + String.format("%.2f", Loanamount));
                        crbsearch.setText("K " + String.format("%.2f", (double) Crbfee));
                        arrangement.setText("K "+String.format("%.2f", Disburseamount));
                        insurance.setText("K "+String.format("%.2f", Insurancefee));
                        agency.setText("K "+String.format("%.2f", Processingfee));

                        // The total card shows the same Loanamount as yotesasa, not a sum of the
                        // fee lines.
                        totalCash.setText("K "+String.format("%.2f", Loanamount));

                        otherCharges.setVisibility(View.VISIBLE);
                        Submit.setVisibility(View.VISIBLE);
                        kiprono.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        Log.e(TAG, "Exception::::"+e.getMessage());
                    }
                    // A missing "message" array throws JSONException to the outer catch, so the
                    // recycler keeps its previous adapter.
                    JSONArray reducingData = jsonObj.getJSONArray("message");
                    Type type = new TypeToken<List<Borrow>>() {
                    }.getType();
                    String data = String.valueOf(reducingData);
                    Log.e(TAG, "data" + data);
                    // Gson maps each element of the array onto a Borrow. A new AdapterBorrow is
                    // then set on each reply.
                    borrows = new Gson().fromJson(data, type);
                    adapterBorrow = new AdapterBorrow(BorrowLoan.this, borrows);
                    recyclerView.setAdapter(adapterBorrow);
                    adapterBorrow.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException::::" + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure the progress dialog closes and App.failed reports it.
                // Summary fields keep their earlier values.
                App.postError(error);
                dismissDialog();
                App.failed(BorrowLoan.this);
                Log.e(TAG, "onErrorResponse: "+error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // These keys start with capital letters, unlike the lowercase keys in the other
                // requests in this class.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Phone", RealmUtils.getPhoneNumber());
                params.put("Amount", amount);
                params.put("Loancode", RealmUtils.getCurrentCode());
                Log.e(TAG, "getParams: "+ new Gson().toJson(params));
                return params;
            }
        };
        RequestQueue queue = App.requestQueue();
        // The cache is cleared and caching is turned off, so each schedule request goes to the
        // server.
        queue.getCache().clear();
        request.setShouldCache(false);
        // 50 000 ms timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Builds a fresh PIN dialog on each Submit click. Confirm posts the PIN with the device id,
     * unique id and phone, Cancel only closes the dialog, and the forgot-PIN link leaves for the
     * reset flow.
     */
    private void actionLoan() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pinconfirmation);
        Button btnConfirm = dialog.findViewById(R.id.PinConfirmProceed);
        Button btnCancel = dialog.findViewById(R.id.PinConfirmCancel);
        final EditText tvbsd = dialog.findViewById(R.id.PinConfirmDE);
        TextView forgotPin = dialog.findViewById(R.id.forgotPin);
        // The forgot-PIN text is rendered from an HTML string resource with the app's own tag
        // handler.
        forgotPin.setText(Html.fromHtml(getString(R.string.i_forgot_my_pin), null, new HtmlTagHandler()));
        forgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotpin(view);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so whatever the field holds when Confirm is pressed is what
                // gets posted.
                scode = tvbsd.getText().toString();

                // An empty PIN shows a toast and sends nothing. The dialog stays open for another
                // try.
                if (scode.equalsIgnoreCase("")) {
                    App.showToast(BorrowLoan.this, "Enter all fields");
                } else {
                    showDialog();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_PIN_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "confirm pin onResponse: "+response );
                            // The reply is matched case-insensitively against "success". Any other
                            // text counts as a rejection.
                            if (response.equalsIgnoreCase("success")) {
                                dialog.dismiss();
                                // On success the progress dialog is left showing. Proceed_Borrow,
                                // or the validation branch in proceedAfterPin, dismisses it.
                                proceedAfterPin();
                            } else {
                                dismissDialog();
                                // A reply that contains the pdoexception string resource is
                                // replaced by a generic PIN message. Other replies are shown as
                                // toasts word for word.
                                if (response.contains(getString(R.string.pdoexception))){
                                    App.showToast(BorrowLoan.this, "Kindly check the pin you entered.");
                                }else {
                                    App.showToast(BorrowLoan.this, response);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            App.postError(error);
                            dismissDialog();
                            NetworkResponse networkResponse = error.networkResponse;
                            // If the error carries a response body, the member is told to check
                            // internet access. With no response, App.failed handles the report
                            // instead.
                            if (networkResponse != null && networkResponse.data != null) {
                                App.showToast(BorrowLoan.this, "Kindly check if you have internet access.");
                                System.out.println("Error getting info --->"+networkResponse.data.toString());
                            }else{
                                String errorString = error.getClass().getSimpleName();
                                if (!TextUtils.isEmpty(errorString)) {
                                    System.out.println("Error getting info --->"+errorString);
                                }
                                App.failed(BorrowLoan.this);

                            }

                        }
                    })
                    {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("pin", scode);
                            params.put("deviceid", RealmUtils.getDeviceId());
                            params.put("uniqid", RealmUtils.getDeviceUniqueId());
                            params.put("phone", RealmUtils.getPhoneNumber());
                            return params;
                        }
                    };

                    RequestQueue queue = App.requestQueue();
                    queue.getCache().clear();
                    stringRequest.setShouldCache(false);
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(stringRequest);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Writes three navigation markers to shared preferences, then finishes and opens ResetPin.
     * sendSms is queued afterwards, so its reply arrives after this screen has closed.
     */
    public void forgotpin(View v) {
        sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_FROM, "resetpin").apply();
        sharedPreferences.edit().putString(StoredPreferences.KEY_MESSAGEPAGE_TO, "ResetPin").apply();
        sharedPreferences.edit().putString(StoredPreferences.KEY_RESETPINPAGE_FROM, "BorrowLoan").apply();
        finish();
        startActivity(new Intent(BorrowLoan.this, ResetPin.class));
        sendSms();

    }

    /**
     * Builds an HTML table with one row per instalment from the last calculate values and loads it
     * into the WebView. It does nothing until a loan type is selected.
     */
    private void CalculateSchedule() {
        if (loanType != null){
            StringBuilder result = new StringBuilder("" +
                    "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<style>\n" +
                    "table {\n" +
                    "    border-collapse: collapse;\n" +
                    "    width: 100%;font-size:10px;\n  " +
                    "\t" +
                    "border: 1px solid black;\n" +
                    "}\n" +
                    "\n" +
                    "th, td {\n" +
                    "    text-align: left;\n" +
                    "" +
                    "border: 1px solid black;\n" +
                    "    padding: 15px;\n" +
                    "}\n" +
                    "\n" +
                    "tr:nth-child(even){background-color: #FFFFFF}\n" +
                    "\n" +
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
                    "  </tr>\n" + "");
            // Starts from today. Each loop pass advances the calendar before formatting, so the
            // first due date is one step after today.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String date = sdf.format(calendar.getTime());

            System.out.println(date);
            // lines gives the instalment count. A value that is not a number throws here, before
            // the table is built; calculate's catch logs it and the WebView keeps its old page.
            double instalments = Double.parseDouble(loanType.lines);
            System.out.println(" OUR PRINCIPLE IS:::" + tvLoanAmount.getText().toString());
            System.out.println(" OUR TOTAL LOAN IS:::" + tvTotalAmount.getText().toString());
            // Even split of the principal and the total. For 1000 principal, 1100 total and 4
            // instalments, the rows show 250 principal, 275 amount and 25 interest.
            double initialSplit = initialamt / instalments;
            double totalSplit = amtyote / instalments;
            double interestSplit = totalSplit - initialSplit;


            // Groups thousands and keeps at most one decimal, so 1234.56 prints as "1,234.6".
            DecimalFormat formatter = new DecimalFormat("###,###.#");
            try {
                // Re-reads the field instead of using initialamt. A failure here or in the rate
                // lookups below jumps to the catch, and the table is closed with no rows.
                double initialAmount = Double.parseDouble(tvLoanAmount.getText().toString().trim());

                // Rates are stored as strings in RealmUtils by getLoanTypes and by the spinner
                // listener. A missing or non-numeric rate ends the row loop before it starts.
                adminRate = Double.parseDouble(RealmUtils.getCashAdvanceAdminFee());
                insuranceRate = Double.parseDouble(RealmUtils.getInsurance());
                processingRate = Double.parseDouble(RealmUtils.getProcessing());

                Log.e(TAG, "Initial Amount "+initialAmount);
                Log.e(TAG, "AdminFee Rate "+adminRate);
                Log.e(TAG, "Insurance Rate "+insuranceRate);
                Log.e(TAG, "Processing Rate "+processingRate);

                insuranceCash = insuranceRate * initialAmount;
                processingCash = processingRate * initialAmount;
                adminCash = adminRate * initialAmount;

                Log.e(TAG, "AdminFee Amount "+adminCash);
                Log.e(TAG, "Insurance Amount "+insuranceCash);
                Log.e(TAG, "Processing Amount "+processingCash);


                // Only the admin share reaches the table. For 20 admin cash over 4 instalments,
                // each row shows 5.
                double adminSplit = adminCash / instalments;
                // The counter is compared with a double, so 4 gives 4 rows and 2.5 gives 3 rows,
                // for i = 0, 1 and 2.
                for (int i = 0; i < instalments; i++) {
                    // one-day loans step daily, all others weekly
                    if (loanType.message.equalsIgnoreCase("1 Day LOAN")){
                        calendar.add(Calendar.DATE, 1);
                    }else {
                        calendar.add(Calendar.DATE, 7);
                    }
                    dueDate = sdf.format(calendar.getTime());
                    Log.e(TAG, "CalculateSchedule: Printed due date is " + dueDate);

                    result.append(" <tr>\n" +
                            "<td>").append(dueDate).append("</td>\n").
                            append("<td>").append(formatter.format(initialSplit)).append("</td>\n").
                            append("<td>").append(formatter.format(interestSplit)).append("</td>\n").
                            append("<td>").append(formatter.format(adminSplit)).append("</td>\n").
                            append("<td>").append(formatter.format(totalSplit)).append("</td>\n").
                            append(" </tr>\n");
                }
            } catch (
                    Exception e) {
                Log.e(TAG, "Calculation Exception::::" + e.getMessage());
            }

            result.append("" +
                    "</table>\n" +
                    "\n" +
                    "</body>\n" +
                    "</html>");

            // The table is passed as an inline string with no base URL, encoded as UTF-8.
            webView.loadDataWithBaseURL(null, result.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * Runs only after the PIN is accepted, with the progress dialog still showing. It reads
     * period, amount and total from the current state and hands the total text to Proceed_Borrow.
     */
    private void proceedAfterPin() {
        period = String.valueOf(loanType.lines);
        amount = tvLoanAmount.getText().toString().trim();
        totalAmount = tvTotalAmount.getText().toString().trim();
        // Interest as amount times rate. For example, 1000 at 0.1 gives 100, stored as the text
        // "100.0". It is only logged later.
        double systemgeneratedintrest = (Double.parseDouble(amount) * interestrate);
        System.out.println("The system generated interest is::::" + systemgeneratedintrest);
        IntersteAmuount = Double.toString(systemgeneratedintrest);

        // An empty period or amount closes the progress dialog and shows a message. No borrow
        // request is sent.
        if (period.equalsIgnoreCase("") || amount.equalsIgnoreCase("")) {
            dismissDialog();
            if (period.equalsIgnoreCase("")) {
                App.showToast(BorrowLoan.this, "The loan period is required");
            } else if (amount.equalsIgnoreCase("")) {
                App.showToast(BorrowLoan.this, "Kindly fill in all the details.");
                tvLoanAmount.setError("Loan amount is required.");
            }
        } else {
            System.out.println("The total Amount is ::::" + totalAmount);
            System.out.println("The total Loan Amount is ::::" + totalAmount);

            System.out.println(" Total Interest Before Posting :::" + interestamount);
            System.out.println(" Total adminfee Before Posting:::" + adminfee);

            // The text passed on is what calculate wrote with Double.toString, for example
            // "1100.0".
            Proceed_Borrow(totalAmount);


        }
    }


    /**
     * The text argument only drives the guard and the logs. The posted figures come from the last
     * schedule reply fields.
     */
    public void Proceed_Borrow(String totalAMt) {
        System.out.println(" Total amount as at posting:::" + totalAMt);
        System.out.println(" Total adminfee as at posting:::" + adminfee);
        System.out.println(" Total Interest as at posting:::" + IntersteAmuount);
        System.out.println(" Total amount we are dea as at posting:::" + totalAMt);

        // Only the exact text "0" takes this branch. It shows a blocking dialog whose OK button
        // finishes the activity.
        if (totalAMt.equalsIgnoreCase("0")) {
            AlertDialog alertDialog = new AlertDialog.Builder(BorrowLoan.this).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog1, int which) {
                            dialog1.dismiss();
                            finish();
                        }
                    }).setMessage("Sorry but we cannot process your request at this time, kindly try again later. Or call customer support").setTitle("Request failed").setCancelable(false).create();
            alertDialog.setCanceledOnTouchOutside(false);
            dismissDialog();
            alertDialog.show();
            // The positive button can be fetched only after show() has built the dialog. It is
            // then stretched to full width.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.BORROW_SALARY_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("BORROW RESPONSE ->", response);
                            // On a case-insensitive "success", the rate-app prompt from AppUtils
                            // runs and the progress dialog closes. The activity stays open.
                            if (response.equalsIgnoreCase("success")) {
                                rateAppHere(BorrowLoan.this, false);
                                dismissDialog();
                            }else {
                                Log.d("SERVE RESPOND:::", response);
                                AlertDialog alertDialog = new AlertDialog.Builder(BorrowLoan.this).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog1, int which) {
                                                dialog1.dismiss();
                                                AppUtils.goHome(BorrowLoan.this);

                                            }
                                        }).setMessage("Your loan application was not successful, kindly try again later.").setTitle("Request failed").setCancelable(false).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                dismissDialog();
                                alertDialog.show();
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure closes the progress dialog and calls App.failed. No
                    // dialog is shown here.
                    App.postError(error);
                    dismissDialog();
                    App.failed(BorrowLoan.this);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // totalloan and loanborrowed both carry Loanamount, and adminfee and arrange
                    // both carry Totaladminfee. loandisbursed is always "0", while crb and
                    // loanproduct come from RealmUtils rather than from the reply.
                    Map<String, String> params = new HashMap<String, String>();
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
                    // loanType is read here when the request is built, so it must still be
                    // non-null at that point.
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
                    Log.e(TAG, "getParams: "+new Gson().toJson(params));
                    return params;
                }
            };

            RequestQueue queue = App.requestQueue();
            queue.getCache().clear();
            stringRequest.setShouldCache(false);
            // Uses the same 50 s timeout as the schedule request but no retry, so a slow reply
            // never sends the borrow POST twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);

        }

    }

    /**
     * Passes straight through to AppUtils.rateApp. This screen always calls it with false.
     */
    public void rateAppHere(Activity activity, boolean isAirtime) {
        AppUtils.rateApp(activity, isAirtime);
    }

    /**
     * Multiplies two numeric strings, so "1000" and "0.01" give "10.0". It returns null when
     * either string fails to parse.
     */
    private String calculateCRB(String loanAmount, String crb) {
        String response = null;
        try {
            Double principle = Double.parseDouble(loanAmount);
            Double percentage = Double.parseDouble(crb);
            Double value = principle * percentage;
            Log.e(TAG, "calculateCRB"+value);
            response = String.valueOf(value);
        } catch (Exception e) {
            Log.e(TAG, "calculateCRB Exception");
        }
        return response;
    }

    /**
     * Shows the progress dialog and posts the phone, unique id and a fixed appversion value. The
     * first "-" piece of the reply picks the path: refusal, loading loan types, or a blocking
     * message.
     */
    public void GetPreQualifiedAmount() {
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_PREQUALIFY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response ya System", response);
                        // A reply with no "-" gives one piece holding the whole text, and an empty
                        // reply gives one empty piece, which takes the final else branch.
                        prequalResult = response.split("-");
                        System.out.println(" Prequalified amount is ::::" + response);
                        // Closes the progress dialog, shows a toast and goes home through
                        // AppUtils.
                        if (prequalResult[0].equalsIgnoreCase("no record exists")) {
                            dismissDialog();
                            App.showToast(BorrowLoan.this, "You do not qualify for a loan.");
                            AppUtils.goHome(BorrowLoan.this);
                        } else if (prequalResult[0].equalsIgnoreCase("unclaimed borrow exists")) {
                            // The progress dialog stays open here; getLoanTypes closes it on every
                            // path.
                            getLoanTypes();

                        } else {
                            // Any other reply is shown as HTML in a blocking dialog. OK opens Home
                            // with new-task and clear flags, which clears the back stack.
                            AlertDialog alertDialog = new AlertDialog.Builder(BorrowLoan.this).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog1, int which) {
                                            dialog1.dismiss();
                                            Intent main = new Intent(BorrowLoan.this, Home.class);
                                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(main);
                                        }
                                    }).setMessage(Html.fromHtml(response, null, new HtmlTagHandler())).setTitle("Request failed").setCancelable(false).create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            dismissDialog();
                            alertDialog.show();
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request closes the progress dialog and shows a toast, but the screen
                // stays open with an empty spinner.
                dismissDialog();
                App.postError(error);
                App.showToast(BorrowLoan.this, R.string.request_failed);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("appversion", String.valueOf(20));
                return params;
            }
        };

        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Latest amount taken from the watcher, and it starts at 0. The spinner listener reuses it, so
     * changing the period recalculates for the current amount.
     */
    private double parsed;

    /**
     * Fetches the loan types, fills the spinner and stores the first type's rates through
     * RealmUtils. It then attaches the amount watcher and spinner listener and prefills the amount
     * with the first type's limit.
     */
    private void getLoanTypes() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.SALARY_LOAN_TYPE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("loanTypes response:", response);

                        // Only the exact text "[]" counts as no loan types. It closes the progress
                        // dialog, shows a toast and finishes the screen.
                        if (response.equalsIgnoreCase("[]")) {
                            dismissDialog();
                            Toast.makeText(BorrowLoan.this, "Requests cant be processed", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {

                            try {
                                Type type = new TypeToken<ArrayList<LoanType>>() {
                                }.getType();
                                // Gson maps the array onto LoanType objects. Malformed JSON throws
                                // JsonParseException, which the catch below handles.
                                ArrayList<LoanType> loanTypes = new Gson().fromJson(response, type);
                                // Clears the list before adding, so a repeated load replaces the
                                // types instead of appending them.
                                periodAdapter.periods.clear();
                                periodAdapter.periods.addAll(loanTypes);
                                periodAdapter.notifyDataSetChanged();
                                loandisbursed = "1";
                                JSONArray ja = new JSONArray(response);
                                // Reads the first type again as raw JSON for its fee keys. The
                                // keys are case-sensitive, so "Crb" and "Processing" must match
                                // the reply exactly.
                                JSONObject jo = ja.getJSONObject(0);
                                // The value is discarded. The call only makes a first element
                                // without "rate" throw JSONException, which skips the listener
                                // setup below and ends as a failed request does.
                                jo.getString("rate");
                                String aadminfee = jo.getString("adminfee");
                                String commissionrate = jo.getString("commissionrate");
                                String crb = jo.getString("Crb");
                                String statedprocessingfee = jo.getString("Processing");

                                // Stored values are the first type's. The spinner listener
                                // overwrites them with whichever type is selected.
                                RealmUtils.setCashAdvanceAdminFee(aadminfee);
                                RealmUtils.setCRB(crb);
                                RealmUtils.setCommission(commissionrate);
                                RealmUtils.setProcessing(statedprocessingfee);

                                tvLoanAmount.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        // Nonempty text is parsed and rewritten as a whole number.
                                        // For example, "1500.75" becomes "1500".
                                        if (!editable.toString().isEmpty()) {
                                            String value = editable.toString();
                                            // Text that is no number, such as a lone ".", counts
                                            // as 0.
                                            try {
                                                parsed = Double.parseDouble(value);
                                            } catch (NumberFormatException e) {
                                                parsed = 0;
                                            }
                                            // Detached so the rewrite below does not run this
                                            // watcher again.
                                            tvLoanAmount.removeTextChangedListener(this);
                                            // Saved before the rewrite and pulled back to the new
                                            // length if the text got shorter. For example,
                                            // "1500.7" with the cursor at 6 becomes "1500" with
                                            // the cursor at 4.
                                            int cursorPosition = tvLoanAmount.getSelectionEnd();

                                            tvLoanAmount.setText(String.valueOf((int) parsed));
                                            if (cursorPosition > tvLoanAmount.getText().length()) {
                                                tvLoanAmount.setSelection(tvLoanAmount.getText().length());
                                            } else {
                                                tvLoanAmount.setSelection(cursorPosition);
                                            }
                                            tvLoanAmount.addTextChangedListener(this);
                                            Log.e(TAG, "afterTextChanged: parsed:" + parsed );
                                            // While the limit text is empty, nothing is hidden or
                                            // recalculated; only the whole-number rewrite above
                                            // applies.
                                            if (!tvLimit.getText().toString().isEmpty()){
                                                // clamp the requested amount to the loan limit
                                                if (parsed > Double.valueOf(tvLimit.getText().toString())) {
                                                    // Hides the fee card and Submit as any change does.
                                                    // Detached so that writing the limit back does not
                                                    // re-enter this check. parsed is re-read from the
                                                    // limit text, so calculate sees the limit and not
                                                    // the typed value.
                                                    otherCharges.setVisibility(View.GONE);
                                                    Submit.setVisibility(View.GONE);
                                                    kiprono.setVisibility(View.GONE);
                                                    tvLoanAmount.removeTextChangedListener(this);
                                                    // Example: with limit "5000", typing 6000 writes
                                                    // "5000" back, parsed becomes 5000, and
                                                    // calculate(5000) redraws the preview.
                                                    tvLoanAmount.setText(tvLimit.getText());
                                                    tvLoanAmount.setSelection(tvLoanAmount.getText().length());
                                                    parsed = Double.parseDouble(tvLoanAmount.getText().toString());
                                                    App.showToast(BorrowLoan.this, "Requested amount cannot exceed N " + tvLimit.getText());
                                                    calculate(parsed);
                                                    tvLoanAmount.addTextChangedListener(this);

                                                }else{
                                                    // A change within the limit also hides the fee card
                                                    // and Submit. A new schedule request is then needed
                                                    // before the figures posted by Proceed_Borrow match
                                                    // the new amount.
                                                    otherCharges.setVisibility(View.GONE);
                                                    Submit.setVisibility(View.GONE);
                                                    kiprono.setVisibility(View.GONE);
                                                    calculate(parsed);
                                                }
                                            }
                                        }else{
                                            // Writing "0" runs this watcher again while it is
                                            // still attached. The nonempty branch handles "0"
                                            // first, and then calculate(0) below runs as well.
                                            tvLoanAmount.setText("0");
                                            tvLoanAmount.setSelection(tvLoanAmount.getText().length());
                                            otherCharges.setVisibility(View.GONE);
                                            Submit.setVisibility(View.GONE);
                                            kiprono.setVisibility(View.GONE);
                                            calculate(0);
                                        }
                                    }
                                });
                                // Each selection sets loanType, stores that type's rates and loan
                                // code, updates interestrate and the limit, hides the summary and
                                // recalculates for the current amount.
                                paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        loanType = periodAdapter.periods.get(i);
                                        RealmUtils.setCashAdvanceInterestRate(loanType.rate);
                                        RealmUtils.setCashAdvanceAdminFee(loanType.adminfee);

                                        interestrate = Double.parseDouble(loanType.rate);
                                        // This limit text is what the amount watcher compares
                                        // against.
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

                                // Asks for the first type. Its rates and limit come from the
                                // listener above when the spinner reports that selection.
                                paymentSpinner.setSelection(0, true);
                                // Prefills the amount with the first type's limit. The watcher
                                // attached above runs on this write.
                                tvLoanAmount.setText(periodAdapter.getItem(0).loanlimit);
                                tvLoanAmount.setSelection(tvLoanAmount.getText().length());
                                // Sets the code that actionSchedule sends, even before any
                                // selection callback has run.
                                RealmUtils.setCurrentLoanCode(periodAdapter.getItem(0).code);

                                // Closes the progress dialog opened in GetPreQualifiedAmount.
                                dismissDialog();

                            } catch (JSONException | JsonParseException e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error:::" + e.getLocalizedMessage());
                                dismissDialog();
                                App.showToast(BorrowLoan.this, R.string.request_failed);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                App.postError(error);
                App.showToast(BorrowLoan.this, R.string.request_failed);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("code", "L0003");
                params.put("appversion", String.valueOf(20));
                Log.e(TAG, "getLoanTypes getParams::::" + new Gson().toJson(params));
                return params;
            }
        };
        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Computes the total as amount plus rate times amount, writes it to tvTotalAmount, keeps the
     * principal and total for the preview, and redraws it. For example, 1000 at 0.1 gives "1100.0"
     * and amtyote 1100.
     */
    private void calculate(double amount) {
        try {
            // A missing or non-numeric stored admin fee throws before anything is written, so the
            // total and the preview keep their old values.
            adminfee = Double.parseDouble(RealmUtils.getCashAdvanceAdminFee());
            Double interestAmount = (interestrate * amount);
            Double total = amount + interestAmount;

            tvTotalAmount.setText(Double.toString(total));
            Log.e(TAG, "TOTAL LOAN AMOUNT " + tvTotalAmount.getText().toString());

            initialamt = amount;
            // Reads the total back from the text just written, so amtyote equals total.
            amtyote = Double.parseDouble(tvTotalAmount.getText().toString());

            CalculateSchedule();
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * Asks the server to send a PIN reset message for this phone and device. A reply other than
     * "success" is shown as a toast, and errors are shown only when they carry a response body.
     */
    private void sendSms() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.SEND_RESET_PIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.equalsIgnoreCase("success")) {
                            App.showToast(BorrowLoan.this, response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                App.postError(error);
                NetworkResponse networkResponse = error.networkResponse;
                 if (networkResponse != null && networkResponse.data != null) {
                     App.showToast(BorrowLoan.this, "Kindly check if you have internet access.");
                     System.out.println("Error getting info --->" + networkResponse.data.toString());
                }else{
                    String errorString = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(errorString)) {
                        System.out.println("Error getting info --->" + errorString);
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
        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Creates a new non-cancelable progress dialog on each call and replaces the previous
     * reference.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Dismisses only a dialog that is still showing, and skips it while the activity is finishing.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing() && !isFinishing()) {
            pDialog.dismiss();
        }
    }

    /**
     * These lifecycle overrides only forward to the superclass and do nothing else.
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
