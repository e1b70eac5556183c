package tormetra.mobile.apps.gncc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/** The member's account, and a new profile photo or ID image uploaded from a cropped pick. */
public class MyAccountTest extends JobTest {

    @Test
    public void showsTheAccountAndChangesTheProfilePhoto() throws IOException {
        MyAccount activity = open();
        String[] shown = {"Alice Banda", "alice@example.com", "Active", "260971000001", "111111/11/1", "11200", "700", "5000"};
        int[] views = {R.id.tv_name, R.id.tv_email, R.id.tv_status, R.id.tv_mpesa, R.id.tv_id, R.id.tv_shares,
                R.id.tv_shares_contribution, R.id.tv_loan_limit};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], ((TextView) activity.findViewById(views[i])).getText().toString());
        }

        activity.findViewById(R.id.ibProfile).performClick();
        waitForToast("A front camera is required to take your profile photo.");

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        activity.findViewById(R.id.ibProfile).performClick();
        cropPickedImage(activity);
        waitFor("the photo's URL", () -> !RealmUtils.getProfileURL().isEmpty());
        String url = RealmUtils.getProfileURL();
        waitForImage(activity, R.id.profileImageView);

        // On a new install the photo comes back from the server.
        MyAccount again = openAfterReinstall();
        waitFor("the photo's URL from the server", () -> url.equals(RealmUtils.getProfileURL()));
        waitForImage(again, R.id.profileImageView);
    }

    @Test
    public void uploadsTheFrontAndThenTheBackOfTheId() throws IOException {
        MyAccount activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ID_upload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ID).getVisibility());

        activity.findViewById(R.id.btn_ID_upload).performClick();
        cropPickedImage(activity);
        waitFor("the ID section", () -> activity.findViewById(R.id.ll_ID).getVisibility() == View.VISIBLE);
        waitForImage(activity, R.id.ivID);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabChangeID2).getVisibility());
        assertEquals("", RealmUtils.getIdBackURL());

        activity.findViewById(R.id.fabChangeID2).performClick();
        cropPickedImage(activity);
        waitFor("the back's URL", () -> !RealmUtils.getIdBackURL().isEmpty());
        waitForImage(activity, R.id.ivID2);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_ID_upload).getVisibility());
        String frontUrl = RealmUtils.getIdFrontURL();
        String backUrl = RealmUtils.getIdBackURL();
        assertTrue(frontUrl.contains("idfront") && backUrl.contains("idback"));

        MyAccount again = openAfterReinstall();
        waitFor("the ID URLs from the server",
                () -> frontUrl.equals(RealmUtils.getIdFrontURL()) && backUrl.equals(RealmUtils.getIdBackURL()));
        waitForImage(again, R.id.ivID);
        waitForImage(again, R.id.ivID2);
    }

    private static MyAccount open() {
        alice();
        MyAccount activity = start(MyAccount.class);
        TextView email = activity.findViewById(R.id.tv_email);
        waitFor("the account from the server", () -> email.getText().length() > 0);
        return activity;
    }

    /** The app's account store is emptied, so the screen has only what the server sends back. */
    private static MyAccount openAfterReinstall() {
        Realm.init(RuntimeEnvironment.getApplication());
        return open();
    }

    /**
     * Picks an image in the crop screen that the account screen started, crops it and hands the
     * result back to the account screen.
     */
    private static void cropPickedImage(MyAccount activity) throws IOException {
        Intent cropRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        crop.getWindow().getDecorView().findViewWithTag("crop_button").performClick();
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Waits until the view shows a downloaded image in place of its placeholder. */
    private static void waitForImage(Activity activity, int id) {
        ImageView view = activity.findViewById(id);
        waitFor("an image in " + activity.getResources().getResourceEntryName(id),
                () -> view.getDrawable() instanceof BitmapDrawable);
    }
}
