/*
 * Runs the entry screen, which decides where a returning user goes and handles sign-in, sign-up
 * and phone-based account recovery. onCreate stores the device ids and either checks the stored
 * phone number on the server through loadAccount or goes straight to next. next routes on the
 * welcomed, logged-out and passcode flags to selector, Home, the welcome dialog or the device
 * check in getInfor2. A successful device check calls Validate_Version, which makes the final
 * route. The fields deviceid, DuniqueID and wifiMac are shared by these steps and by the
 * permission callbacks, which store them again. One progress dialog is opened by showDialog before
 * network work and closed by dismissDialog from the response handlers and from onDestroy.
 */
package tormetra.mobile.apps.gncc.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.HtmlTagHandler;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.smart.selector;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class SignIn extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SignIn";
    EditText recoveryPhoneEditText;
    EditText phoneEditText;
    EditText passwordEditText;
    MaterialButton signIn;
    ProgressDialog pDialog;
    /**
     * Holds the last value read by getDeviceUniqueId, which returns this field unchanged when the
     * lookup throws, so a failed read gives the previous value.
     */
    String device_unique_id = "";
    /**
     * Starts as "000" and is replaced only by storeDeviceId, DisplayPermissions or the permission
     * callbacks; otherwise the device check sends "000".
     */
    String deviceid = "000";
    /**
     * Must be non-null before getInfor2 sends the device check; onCreate sets it before any
     * routing runs.
     */
    String wifiMac = null;
    /**
     * Set in onCreate from getDeviceUniqueId; getInfor2 sends no request while it is null.
     */
    String DuniqueID = null;
    String all = null;
    EditText mpesa;
    String phone = null;
    EditText passwad;
    String password = null;
    private boolean destroyed;
    private TextView forgotPassTv;
    private TextView signUp;
    private TextView tv_register;
    /**
     * REQUEST_DEVICE_PERMISSIONS, the TAG_CODE_PERMISSION_ codes and 1234 must match their cases
     * in onRequestPermissionsResult. 1234 and REQUEST_DEVICE_PERMISSIONS are the ones requested in
     * this class.
     */
    private static final int REQUEST_READ_PHONE_STATE  = 2;
    int PermissionResult;
    private static final int TAG_CODE_PERMISSION_CONTACTS = 4;
    private static final int TAG_CODE_PERMISSION_LOCATION = 3;
    private static final int TAG_CODE_PERMISSION_READ_PHONE_STATE = 5;
    private static final int TAG_CODE_PERMISSION_WIFI_STATE = 6;
    /**
     * Request code used by DisplayPermissions for its four-permission request; the matching case
     * in onRequestPermissionsResult stores the ids or closes the task.
     */
    private static final int REQUEST_DEVICE_PERMISSIONS = 9;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;
    private static final int REQUEST_CAMERA = 0;
    String notpermitted = "";
    AlertDialog alertDialog;
    AppCompatButton buttonLogin;

    WifiManager wmgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // setContentView; the bar requested here is hidden two lines below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setTitle("");
               // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE
               // keeps the insets the same as system bars show or hide.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int userInterfaceFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(userInterfaceFlags);
        }
        // Cleared on each creation; dismissDialog only checks isFinishing once onDestroy has set
        // it.
        destroyed = false;
        setContentView(R.layout.activity_sign_in);

        forgotPassTv = findViewById(R.id.tv_forgot_password);
        // Html.fromHtml hands any tag it does not render itself to HtmlTagHandler.
        forgotPassTv.setText(Html.fromHtml(getString(R.string.forgot_password), null, new HtmlTagHandler()));

        signUp = findViewById(R.id.sign09);
        tv_register = findViewById(R.id.tv_register);
        // This link opens SignUp directly; the sign09 text reaches SignUp through onClick instead.
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignIn.this,SignUp.class));
            }
        });
        signUp.setText(Html.fromHtml(getString(R.string.no_account), null, new HtmlTagHandler()));

        //device phonenumber-----------------permission
        if (ActivityCompat.checkSelfPermission(SignIn.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives under code 1234 in onRequestPermissionsResult: a grant shows the
            // progress dialog and runs getInfor2, a denial finishes this screen.
            AppUtils.requestPermission(Manifest.permission.READ_PHONE_STATE, this, 1234);
        }
        PermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        phoneEditText = findViewById(R.id.edt_email);
        passwordEditText = findViewById(R.id.edt_password);
        signIn = findViewById(R.id.btn_sign_in);

        // The same preferences file that loadAccount wipes when the server knows no account for
        // the stored number.
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Written on every creation of this screen, whichever route follows.
        RealmUtils.setFirstTime(false);
        // Must come after the three views above are found, since it attaches listeners to them.
        handleClick();

        // finish() only schedules the close, so onCreate returns here and nothing else runs.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        // Shown before the account lookup; the response handlers, Welcome or onDestroy close it,
        // depending on the route taken.
        showDialog();
        // The device id and the fixed wifi string are stored before routing, so getInfor2 later
        // finds both fields non-null.
        DuniqueID = getDeviceUniqueId(this);
        wifiMac = "02:00:00:00";
        RealmUtils.setDeviceUniqueId(DuniqueID);
        RealmUtils.setWifiId(wifiMac);
        // A stored non-empty number is checked on the server first; a null or empty one resets
        // welcomed to false, so next shows the welcome dialog.
        String userNumber = RealmUtils.getPhoneNumber();
        if (userNumber != null && !userNumber.isEmpty()){
            loadAccount(userNumber);
        }else{
            Log.e(TAG, "onCreate: Usernumber is null " +userNumber );
            RealmUtils.setWelcomed(false);
            next();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up the account by appending the number to ACCOUNT_URL in a GET request. Any body other
     * than empty or "[]" marks the user as welcomed and calls next. An empty result wipes the
     * shared preferences file and calls next with the welcomed flag left as stored. A network
     * error only closes the progress dialog, so the screen stays with no route taken.
     */
    private void loadAccount(String userNumber) {
        StringRequest accountRequest = new StringRequest(StringRequest.Method.GET, EndPoints.ACCOUNT_URL + userNumber,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, " loadAccount-> "+response);
                        if (!response.isEmpty() && !response.equalsIgnoreCase("[]")) {
                            RealmUtils.setWelcomed(true);
                            next();
                        } else {
                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.clear();
                            editor.commit();
                            next();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        RequestQueue requestQueue = App.requestQueue();
        // Clears the cache of the shared app queue, not only this request's entry, and turns off
        // caching so the lookup always reaches the server.
        requestQueue.getCache().clear();
        accountRequest.setShouldCache(false);
        // Volley's DefaultRetryPolicy here means a 50000 ms first timeout, one retry, and a
        // backoff multiplier of 1, which doubles the timeout to 100000 ms for that retry.
        accountRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        requestQueue.add(accountRequest);
    }

    /**
     * Routes a welcomed user by two stored flags: logged out with a passcode goes to selector,
     * logged in with a passcode goes to Home, and no passcode needs the online device and version
     * check. A user not yet welcomed gets the welcome dialog. The first two routes finish this
     * screen at once.
     */
    private void next() {
        Log.e(TAG, "next: welcomed? " + RealmUtils.welcomed());
        if(RealmUtils.welcomed()){
            boolean hasPasscode = RealmUtils.isPassCodeSet();
            boolean loggedOut = RealmUtils.loggedOut();
//            app logged out but passcode is set
            if (loggedOut && hasPasscode) {
                startActivity(new Intent(this, selector.class));
                finish();
            }else if(!loggedOut && hasPasscode){
                startActivity(new Intent(this, Home.class));
                finish();
            }else {//else check the device and app version online
                // Without a connection the check cannot run, so the user gets the no-internet
                // notice and the progress dialog is closed here.
                if(AppUtils.isInternetConnected(this)){
                    getInfor();
                }else{
                    AppUtils.noInternet(this,"An active internet connection is required to sign in",true);
                    dismissDialog();
                }
            }
        }else{
            Welcome();
        }
        // setOnClickListener replaces the previous listener, so repeating the call from onCreate
        // and next does not stack handlers.
        handleClick();
    }

    /**
     * Needs signIn, signUp and forgotPassTv already found; all three share onClick, which
     * dispatches on the view id.
     */
    private void handleClick() {
        signIn.setOnClickListener(this);
        signUp.setOnClickListener(this);
        forgotPassTv.setOnClickListener(this);
    }

    /**
     * Left empty. Sign-in runs through onClick and signIn.
     */
    public void handleLogin(View view) {
    }

    private void DisplayPermissions() {
        Log.d("PERMISSION:", "Confirming permissions");
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Ids are stored when all five permissions are granted. Otherwise four permissions
                // are requested under REQUEST_DEVICE_PERMISSIONS, which onRequestPermissionsResult
                // handles.
                deviceid = getDeviceUniqueId(this);
                // deviceid and DuniqueID come from the same ANDROID_ID lookup, so both hold the
                // same value unless the read fails.
                DuniqueID = getDeviceUniqueId(this);
                editor = sharedPreferences.edit();
                wifiMac = "02:00:00:00";
                RealmUtils.setDeviceId(deviceid);
                RealmUtils.setDeviceUniqueId(DuniqueID);
                RealmUtils.setWifiId(wifiMac);
            } else {
                ActivityCompat.requestPermissions(SignIn.this,
                        new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.GET_ACCOUNTS},
                        REQUEST_DEVICE_PERMISSIONS);
                Log.d("PERMISSION:", "NEEDS TO SET PERMISSION");
            }
    }

    /**
     * Shows the welcome layout and closes the progress dialog behind it. The OK button marks the
     * user as welcomed. On API 22 and below, where permissions are granted at install and not at
     * run time, it starts a new SignIn, whose onCreate then routes with welcomed true. On newer
     * versions it runs DisplayPermissions instead.
     */
    private void Welcome() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.welcomingv);

        final AppCompatButton bn = dialog.findViewById(R.id.OkBn);
        bn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                RealmUtils.setWelcomed(true);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent intent = new Intent(SignIn.this, SignIn.class);
                    startActivity(intent);
                } else {

                    DisplayPermissions();
                }
            }
        });
        dialog.show();
        dismissDialog();
    }

    /**
     * Dispatches by view id: btn_sign_in to signIn, sign09 to SignUp, tv_forgot_password to the
     * recovery dialog; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sign_in) {
            signIn();
        } else if (id == R.id.sign09) {
            startActivity(new Intent(this, SignUp.class));
        } else if (id == R.id.tv_forgot_password) {
            showRecoveryDialog(v);
        }
    }

    /**
     * Signs an existing user in. Both fields must be non-empty before any request is sent.
     */
    public void signIn() {
        // The connection check comes first, so an offline user gets the notice and neither field
        // is validated.
        if(AppUtils.isInternetConnected(this)){
            // Holds the text of phoneEditText and is sent as the phone parameter.
            final String email = phoneEditText.getText().toString();
            // This local shadows the password field; it is the value posted to the server and
            // later set as the app-lock passcode.
            final String password = passwordEditText.getText().toString();

            if (email.isEmpty()) {
                phoneEditText.setError("Enter your phone number");
                phoneEditText.requestFocus();
            } else if (password.isEmpty()) {
                passwordEditText.setError("Enter your account pin");
                passwordEditText.requestFocus();
            } else {
                showDialog();
                StringRequest recequest = new StringRequest(Request.Method.POST, EndPoints.SIGN_IN_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG, "onResponse: CHECKER:: " + response);
                                try {
                                    // Expects a JSON array whose first object has Name and Phone;
                                    // a non-array body, an empty array or a missing key throws
                                    // into the catch and shows the failure toast.
                                    JSONArray result = new JSONArray(response);
                                    String fullName = result.getJSONObject(0).getString("Name");
                                    String number = result.getJSONObject(0).getString("Phone");
                                    // Stores the number returned by the server, not the typed
                                    // text, so next launch's loadAccount uses the server's form of
                                    // the number.
                                    RealmUtils.setPhoneNumber(number);
                                    RealmUtils.setFullName(fullName);
                                    RealmUtils.setLoggedIn(true);
                                    RealmUtils.setWelcomed(true);
                                    // The typed PIN becomes the LockManager passcode and the
                                    // passcode flag is set, so on later launches next sends the
                                    // user to Home or selector without the online check.
                                    LockManager.getInstance().getAppLock().setPasscode(password);
                                    RealmUtils.setPassCode(true);
                                    // CLEAR_TOP | NEW_TASK closes whatever is above an existing
                                    // Home; it does not clear the task. Back from Home does not
                                    // return to sign-in because this screen finishes below.
                                    startActivity(new Intent(SignIn.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                    dismissDialog();
                                    finish();
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: CHECKER::EXCE " + e.getMessage());
                                    dismissDialog();
                                    App.showToast(SignIn.this, "Sign in failed. Please ensure you have entered the correct details and try again");
                                }
                            }
                        }, new Response.ErrorListener() {
                    // Closes the dialog, passes the error to App.postError and logs the response
                    // body or, without one, the error class name; no toast is shown from here.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        dismissDialog();
                        App.postError(error);
                        if (response != null && response.data != null) {
                            System.out.println("Error " + new String(response.data));
                        } else {
                            String errorName = error.getClass().getSimpleName();
                            if (!TextUtils.isEmpty(errorName))
                                System.out.println("Error --->" + errorName);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Sent as the POST form body: the typed phone text and PIN, both already
                        // checked non-empty.
                        Map<String, String> pams = new HashMap<>();
                        pams.put("phone", email);
                        pams.put("password", password);
                        return pams;
                    }
                };
                RequestQueue rqueue = App.requestQueue();
                recequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
                rqueue.add(recequest);

            }
        }else{
            AppUtils.noInternet(this, "An active internet connection is required to sign in.", false);
        }
    }

    /**
     * Delegates to getInfor2; next and the 1234 permission grant both reach the device check this
     * way.
     */
    private void getInfor() {
        getInfor2();
    }

    /**
     * deviceid is replaced only when READ_PHONE_STATE is granted; otherwise it keeps its previous
     * value, "000" on a new screen.
     */
    private void storeDeviceId() {
        if (ActivityCompat.checkSelfPermission(SignIn.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceid = getDeviceUniqueId(this);
            RealmUtils.setDeviceId(deviceid);
        }
    }

    /**
     * Posts the device ids and app version to DEVICE_CHECK_URL, but only when wifiMac, deviceid
     * and DuniqueID are all non-null; otherwise it only logs and the progress dialog stays up. A
     * "success" answer stores profile, phone and advance settings and calls Validate_Version. Any
     * other answer either opens DeviceChange or shows a welcome toast.
     */
    private void getInfor2() {
        storeDeviceId();
        if (wifiMac != null && deviceid != null && DuniqueID != null) {

            Log.e(TAG, "Working..");
            StringRequest deviceCheckRequest = new StringRequest(Request.Method.POST, EndPoints.DEVICE_CHECK_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, " Your device Response ---> " + response);
                            // Success bodies are hyphen-separated: status, profile, phone, then
                            // two "#"-separated groups. For example, "success-P-N-c#5#10-s#3#8"
                            // stores profile P, phone N, cash rate 5 and fee 10, and shopping rate
                            // 3 and fee 8.
                            String[] parts = response.split("-");
                            if (parts[0].equalsIgnoreCase("success")) {
                                // An empty profile skips storing all these values, but the version
                                // check still runs below.
                                if (parts[1] != null && !parts[1].equalsIgnoreCase("")) {
                                    RealmUtils.setFbProfile(parts[1]);
                                    if (parts[2] != null && !parts[2].isEmpty()) {
                                        RealmUtils.setPhoneNumber(parts[2]);
                                    }
                                    Log.e("Sign in", "SIGN IN onResponse: mpesa number is " + parts[2]);
                                    String cash = parts[3];
                                    // Index 0 of each "#" split is not stored; only the second and
                                    // third pieces are used.
                                    String[] cashParts = cash.split("#");
                                    RealmUtils.setCashAdvanceInterestRate(cashParts[1]);
                                    RealmUtils.setCashAdvanceAdminFee(cashParts[2]);

                                    String shopping = parts[4];
                                    String[] shoppingParts = shopping.split("#");
                                    RealmUtils.setShoppingAdvanceInterestRate(shoppingParts[1]);
                                    RealmUtils.setShoppingAdvanceAdminFee(shoppingParts[2]);

                                }
                                Log.e(TAG, parts[0]);
                                Validate_Version();
                            } else {
                                Log.e(TAG, parts[0]);
                                // Failure status is split on "#", and its second piece decides the
                                // route: AUNIQ, ignoring case, opens DeviceChange; anything else
                                // shows a toast and leaves the user here.
                                String[] split = parts[0].split("#");
                                RealmUtils.setFbProfile("00");
                                if (split[1].equalsIgnoreCase("AUNIQ")) {
                                    App.showToast(getBaseContext(), "Seems your details changed. Kindly verify your details ");
                                    Intent intent = new Intent(SignIn.this, DeviceChange.class);
                                    // DeviceChange opens on top; this screen is not finished on
                                    // this path.
                                    startActivity(intent);
                                    dismissDialog();
                                } else {
                                    dismissDialog();
                                    App.showToast(getBaseContext(), getString(R.string.welcome));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // App.error receives every device-check failure; the connection toast is added
                    // only when no response body came back.
                    dismissDialog();
                    App.error(error,SignIn.this);

                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {

                        Log.e(TAG, "Error getting info sds--->" + new String(response.data));
                    } else {
                        App.showToast(SignIn.this, "Kindly check if you have internet access.");
                        String errorName = error.getClass().getSimpleName();
                        if (!TextUtils.isEmpty(errorName))
                            Log.e(TAG, "Error getting info --->" + errorName);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("deviceid", deviceid);
                    params.put("wifi", wifiMac);
                    params.put("uniqid", DuniqueID);
                    // The app version is sent as the fixed value 20, the same literal
                    // Validate_Version posts; both must change together.
                    params.put("appversion", String.valueOf(20));
                    return params;
                }
            };
            RequestQueue rQueue = App.requestQueue();
            // Clears the shared queue's cache and skips caching, as loadAccount does, so the check
            // always reaches the server.
            rQueue.getCache().clear();
            deviceCheckRequest.setShouldCache(false);
            deviceCheckRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
            rQueue.add(deviceCheckRequest);
        } else {
            Log.e(TAG, "IDS " + wifiMac + " " + DuniqueID + " " + deviceid);
            Log.e(TAG, "IDS not set");
        }

    }

    /**
     * Needs a connection before the dialog opens. Proceed rejects an empty field with a toast and
     * keeps the dialog open. Otherwise it closes the dialog and passes the raw text to
     * ConfirmPhone, which formats the number only when building its request.
     */
    public void showRecoveryDialog(View v) {
        if(AppUtils.isInternetConnected(this)){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.recovery);

            final Button proceedButton = dialog.findViewById(R.id.RecoverProceed);
            final Button cancelButton = dialog.findViewById(R.id.RecoverCancel);
            // Reassigned on each opening, so the proceed handler always reads the field of the
            // dialog now showing.
            recoveryPhoneEditText = dialog.findViewById(R.id.RecoveryPhone);
            proceedButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (recoveryPhoneEditText.getText().toString().equalsIgnoreCase("")) {
                        App.showToast(getApplicationContext(), "The phone number is required to proceed.");
                    } else {
                        dialog.dismiss();
                        ConfirmPhone(recoveryPhoneEditText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }else{
            AppUtils.noInternet(this,"An active internet connection is required to recover your account.",false);
        }

    }

    /**
     * Reads ANDROID_ID through the given activity's content resolver and saves it in
     * device_unique_id before returning it. If the lookup throws, it only logs and returns
     * whatever that field held before.
     */
    public String getDeviceUniqueId(Activity activity) {
        try {
            device_unique_id = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
        return device_unique_id;
    }


    /**
     * Posts the formatted number to CONFIRM_PHONE_URL. A "success-Q" body stores the typed number
     * as the recovery phone and Q as the recovery question, then opens DeviceChange and finishes.
     * Because the body is split on "-", only the text up to the next hyphen becomes the question.
     * Any other status restarts SignIn.
     */
    private void ConfirmPhone(final String phones) {
        showDialog();
        StringRequest confirmPhoneRequest = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_PHONE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "Security respond --->" + response);
                        String[] parts = response.split("-");

                        if (parts[0].equalsIgnoreCase("success")) {
                            // An empty question after "success-" is treated like an unknown number
                            // and the user stays on this screen.
                            if (parts[1] != null && !parts[1].equalsIgnoreCase("")) {
                                // The number is stored as typed; only the request parameter goes
                                // through saniTize.
                                RealmUtils.setRecoveryPhone(phones);
                                RealmUtils.setRecoveryQuestion(parts[1]);

                                Intent intent = new Intent(SignIn.this, DeviceChange.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dismissDialog();
                                finish();
                            } else {
                                dismissDialog();
                                App.showToast(getApplicationContext(), "Sorry but the phone number you entered does not exist in our system");
                            }
                        } else {
                            // An unknown number closes this screen and opens a fresh SignIn.
                            // CLEAR_TOP | NEW_TASK closes whatever is above an existing SignIn; it
                            // does not clear the task.
                            App.showToast(getApplicationContext(), "Sorry but the phone number you entered does not exist in our system");
                            // dismissDialog is not called on this path; onDestroy closes the
                            // dialog once finish takes effect.
                            finish();
                            Intent intent = new Intent(SignIn.this, SignIn.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure closes the dialog and goes to App.postError; the generic oops
                // toast is used when the server sent a body, the connection toast when none came
                // back.
                dismissDialog();
                App.postError(error);
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    App.showToast(SignIn.this, getString(R.string.oops));
                    Log.e(TAG, "Error getting info --->" + new String(response.data));
                } else {
                    App.showToast(SignIn.this, "Kindly check if you have internet access.");
                    String errorName = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(errorName))
                        Log.e(TAG, "Error getting info --->" + errorName);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", saniTize(phones));
                return params;
            }
        };
        RequestQueue rQueue = App.requestQueue();
        rQueue.getCache().clear();
        confirmPhoneRequest.setShouldCache(false);
        confirmPhoneRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        rQueue.add(confirmPhoneRequest);
    }

    /**
     * A leading "0" becomes "260", so "0123456" is sent as "260123456". A number starting with
     * "+260" has the first match of the R.string.code resource replaced by "260". Any other number
     * is returned unchanged.
     */
    private String saniTize(String number) {
        if (number.startsWith("0")) {
            number = number.replaceFirst("0", "260");
        } else if (number.startsWith("+260")) {
            number = number.replaceFirst(getString(R.string.code), "260");
        }

        return number;
    }
    /**
     * Does not call super, so back always asks for confirmation first. "Yes", on the neutral
     * button, finishes this screen; "No" only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        alertDialog = new AlertDialog.Builder(SignIn.this).create();
        alertDialog.setTitle("GNC App");
        alertDialog.setMessage("Are you sure you want to exit?");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Handles the two codes requested here, REQUEST_DEVICE_PERMISSIONS and 1234, plus four others
     * that only show a toast on denial or store ids on grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DEVICE_PERMISSIONS:
                // Every permission of the request sent from DisplayPermissions must be granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {

                    if (ActivityCompat.checkSelfPermission(SignIn.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    deviceid = getDeviceUniqueId(this);
                    DuniqueID = getDeviceUniqueId(this);
                    editor = sharedPreferences.edit();
                    wifiMac = "02:00:00:00";
                    RealmUtils.setDeviceId(deviceid);
                    RealmUtils.setDeviceUniqueId(DuniqueID);
                    RealmUtils.setWifiId(wifiMac);
                    // Writes KEY_SHOW_WELCOME as "preset" with commit, which writes synchronously
                    // before the new SignIn starts.
                    editor.putString(StoredPreferences.KEY_SHOW_WELCOME, "preset");
                    editor.commit();
                    notpermitted = "1";
                    // A new SignIn starts and re-runs onCreate with the ids stored; this instance
                    // is not finished here.
                    startActivity(new Intent(this, SignIn.class));
                } else {
                    notpermitted = "0";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // finishAndRemoveTask, available from API 21, also removes the task from
                        // the recent-apps list, so a denial closes the app rather than only this
                        // screen.
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
                break;
            case TAG_CODE_PERMISSION_CONTACTS:
                // A grant needs no action; only a denial shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    break;
                else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read contacts.");
                }
                break;
            case TAG_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    break;
                else {

                    App.showToast(getApplicationContext(), "Permission Denied, You cannot get location.");
                }
                break;
            case TAG_CODE_PERMISSION_READ_PHONE_STATE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    deviceid = getDeviceUniqueId(this);
                    wifiMac = "02:00:00:00";
                    DuniqueID = getDeviceUniqueId(this);
                    // This text is built only for the debug log below.
                    all = "IMEI " + deviceid + " UNIQUE ID " + getDeviceUniqueId(this) + " WIFI " + wifiMac;
                    Log.d("data", all);
                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read phone state.");
                }
                break;
            case TAG_CODE_PERMISSION_WIFI_STATE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the fixed wifi string is stored; no wifi data is read here.
                    wifiMac = "02:00:00:00";
                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read wifi state.");
                }
                break;

            case 1234:
                // A grant opens the progress dialog and runs the device check directly; a denial
                // finishes this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDialog();
                    getInfor2();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Posts the app version and the stored unique id to CONFIRM_APP_VERSION_URL. A body of exactly
     * "success", ignoring case, routes the user; any other body goes to AppUtils.oldVersion.
     * Request errors only close the dialog, report the error and log.
     */
    private void Validate_Version() {
        StringRequest verreq = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_APP_VERSION_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "GETTTING ES" +response);
                if (response.equalsIgnoreCase("success")) {
                    boolean loggedOut = RealmUtils.loggedOut();
                    boolean hasPasscode = RealmUtils.isPassCodeSet();
                    // Same routing as next(), except that with no passcode the user goes to
                    // PoweredSignIn, with CLEAR_TOP | NEW_TASK, which closes whatever is above an
                    // existing PoweredSignIn but does not clear the task. Each route finishes this
                    // screen.
                    if(loggedOut && hasPasscode){
                        Intent intent = new Intent(SignIn.this, selector.class);
                        startActivity(intent);
                        dismissDialog();
                        finish();
                    }else if(!loggedOut && hasPasscode) {
                        Intent intent = new Intent(SignIn.this, Home.class);
                        startActivity(intent);
                        dismissDialog();
                        finish();
                    }else{
                        Intent intent = new Intent(SignIn.this, PoweredSignIn.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dismissDialog();
                        finish();
                    }
                } else {
                    AppUtils.oldVersion(SignIn.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                dismissDialog();
                App.postError(error);
                if (response != null && response.data != null) {
                    Log.e(TAG, "Error " + new String(response.data));
                } else {
                    String errorName = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(errorName))
                        Log.e(TAG, "Error --->" + errorName);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("appversion", String.valueOf(20));
                // Reads the id stored in onCreate through RealmUtils, which holds the same value
                // as DuniqueID.
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                return params;
            }
        };
        RequestQueue requestQueue = App.requestQueue();
        // Same 50000 ms timeout with one doubled-timeout retry as the other requests; this request
        // does not clear the cache or turn caching off.
        verreq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        requestQueue.add(verreq);
    }

    /**
     * Builds and shows a new dialog only while none is showing, so dismissDialog always reaches the
     * one that is up.
     */
    public void showDialog() {
        // No dialog is built once the screen is finishing, and a dialog already showing is reused
        // rather than replaced.
        if (!isFinishing() && (pDialog == null || !pDialog.isShowing())) {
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
     * Does nothing when no dialog exists or none is showing. Before onDestroy it closes any
     * showing dialog; once destroyed is set, it closes one only while the screen is not finishing.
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
    @Override
    public void onStop() {
        // call the superclas method first
        super.onStop();

    } // end method onStop

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Set after the dismissDialog call above, so that it closes the dialog also when routing
        // has finished this screen.
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * No request codes are handled here; the result passes to the superclass unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
