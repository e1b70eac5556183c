/*
 * Checks and requests the SMS-read and call-log-read runtime permissions. The two granted methods
 * compare checkSelfPermission with PERMISSION_GRANTED. requestPermission shows an explanation
 * dialog first when the platform says a rationale is due, and otherwise asks the system directly.
 * The user's answer reaches the activity's onRequestPermissionsResult under the given request
 * code.
 */
package tormetra.mobile.apps.gncc.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtils {
    /**
     * These request codes are handed back in onRequestPermissionsResult, so the two values must
     * stay distinct to tell which request was answered.
     */
    public static final int READ_SMS = 101, READ_CALL = 102;

    public static boolean grantedReadSms(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean grantedReadCalls(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(final Activity activity, final String permission, final int requestCode, String message) {
        // The rationale check is true only after the user has denied the permission once without
        // choosing never to be asked again. On a first request it is false, so the system prompt
        // appears directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{permission}, requestCode);
                        }
                    })
                    .setNeutralButton("DENY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // DENY finishes the calling activity, so the screen that needed the
                            // permission closes instead of running without it.
                            activity.finish();
                        }
                    })
                    .create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, requestCode);
        }
    }
}
