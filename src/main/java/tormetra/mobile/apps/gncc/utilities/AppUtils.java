/*
 * Static helpers that screens call with their own Activity, so every dialog, toast and started
 * screen belongs to that caller. payLoan shows an amount prompt and hands a non-empty value to
 * sendPayment, which blocks the screen with a progress dialog and posts through App.send. The
 * reply decides the next step: a toast and a closed or reopened screen on "success", the server's
 * text as a toast on any other reply, or the generic failure toast on a network error. goHome is
 * the common exit; rateApp uses it from both of its buttons.
 */
package tormetra.mobile.apps.gncc.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.dashboard.Home;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;

/**
 * Helpers shared by several screens: permissions, connectivity notices, navigation home, loan
 * repayment and the success/rating dialog.
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * The answer reaches the activity's onRequestPermissionsResult under requestCode.
     */
    public static void requestPermission(String permission, Activity activity, int requestCode) {
        // Several permissions can share a requestCode across calls, so the activity must tell
        // answers apart by the permission names in the result, not by the code alone.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean isInternetConnected(Context context) {
        // getActiveNetworkInfo needs ACCESS_NETWORK_STATE; with no active network it returns null,
        // which counts as not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user that a connection is needed. With finish true nothing else can happen on the
     * screen, so OK closes it.
     */
    public static void noInternet(final Activity activity, String message, final boolean finish) {
        new AlertDialog.Builder(activity)
                .setTitle("No internet connection")
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // With finish false the dialog is cancelable, so Back or a touch outside
                        // dismisses it and the screen stays usable; only OK can close the screen
                        // when finish is true.
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * The server refused this app version. The only way on is the store page, so the screen
     * closes behind it.
     */
    public static void oldVersion(final Activity activity) {
        // Not cancelable, so Back cannot dismiss the notice and leave the screen running with a
        // refused version.
        new AlertDialog.Builder(activity)
                .setTitle("Update required")
                .setMessage("You are using an old version of the GNC App. Kindly update it to continue.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=tormetra.mobile.apps.gncc"));
                        activity.startActivity(intent);
                        // The screen finishes right after the store opens, so returning from the
                        // store does not land on a screen the server refuses.
                        activity.finish();
                    }
                })
                .show();
    }

    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, Home.class);
        // Clearing the task leaves Home as the only activity, so Back does not return to the
        // caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void shoppingLoanStatus(Activity activity) {
        new LoanUtils(activity).getOfferAmount();
    }

    /**
     * Asks for the amount and sends the repayment. The server answers "success" or a refusal text.
     * After a payment the screen closes (finish true) or is opened afresh to show the new state.
     */
    public static void payLoan(final Activity activity, final boolean finish) {
        final EditText amountEt = new EditText(activity);
        amountEt.setHint("Amount");
        amountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        new AlertDialog.Builder(activity)
                .setTitle("Pay loan")
                .setMessage("Enter the amount you want to pay.")
                .setView(amountEt)
                .setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Trimmed so that an entry of only spaces counts as empty, e.g. "  " gives
                        // "" and the toast.
                        final String amount = amountEt.getText().toString().trim();
                        if (amount.isEmpty()) {
                            App.showToast(activity, "Enter the amount to pay");
                            // AlertDialog buttons dismiss the dialog after their listener runs, so
                            // after this toast the user must start payLoan again to retry.
                            return;
                        }
                        sendPayment(activity, amount, finish);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private static void sendPayment(final Activity activity, final String amount, final boolean finish) {
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please Wait...");
        // Neither Back nor a touch outside closes the progress dialog, so the screen stays blocked
        // until onResponse or onErrorResponse dismisses it, and a second payment cannot start
        // meanwhile.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, EndPoints.PAY_LOAN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "payLoan -> " + response);
                pDialog.dismiss();
                // Only an exact match, ignoring case, counts as paid: "Success" passes, but
                // "success " or a JSON body falls through and is shown to the user as a toast.
                if (response.equalsIgnoreCase("success")) {
                    App.showToast(activity, "Your payment of " + amount + " has been received.");
                    if (!finish) {
                        // The copied intent keeps the original extras, so the reopened screen
                        // starts with the same input and loads the balance after the payment; in
                        // both cases the current instance then finishes.
                        activity.startActivity(new Intent(activity.getIntent()));
                    }
                    activity.finish();
                } else {
                    App.showToast(activity, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // The network failure is only logged and toasted; the screen stays open and
                // nothing is resent, so the user can pay again from the same screen.
                App.postError(error);
                App.failed(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body, so the phone and device id
                // are read at send time, not when the dialog was shown.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("amount", amount);
                return params;
            }
        };

        // No retry: a payment sent again after a slow reply would be recorded twice.
        App.send(strReq, 0);
    }

    /**
     * The success dialog after an application or a saved form: OK goes Home, rate goes Home and
     * then to the store page.
     */
    public static void rateApp(final Activity activity, boolean isAirtime) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loan, null, false);
        TextView title = view.findViewById(R.id.tv_title);
        TextView label = view.findViewById(R.id.tv_label);

        // Every caller passes false, so the layout's own title and label text are shown.
        if (isAirtime) {
            title.setText("Airtime");
            label.setText("Your Airtime application was successful! you will receive an SMS from us shortly.");
        }

        Dialog alertDialog = new Dialog(activity);
        // Removing the title bar must happen before setContentView, or the window feature request
        // fails.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // Set before show, so the window is added at the full screen width rather than the
        // dialog's default width.
        alertDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed itself; goHome clears the task, which closes the
                // calling activity and this dialog with it.
                goHome(activity);
            }
        });
        view.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=tormetra.mobile.apps.gncc"));
                // The intent is limited to the store app's package, so a browser is not offered
                // for the page.
                intent.setPackage("com.android.vending");
                // Home is started first so that the store page opens above it, and leaving the
                // store returns to Home rather than to the finished form.
                goHome(activity);
                activity.startActivity(intent);
            }
        });
        alertDialog.show();
    }

    public static void noFrontCamera(Activity activity) {
        // Only a toast; callers decide whether to stay on the screen or leave it.
        App.showToast(activity, "A front camera is required to take your profile photo.");
    }
}
