/*
 * Shows the member's account details from the local Realm store and lets them replace the profile
 * photo and the front and back images of their ID card. onCreate builds the views, wires the
 * buttons and calls loadAccount, which reads the account, attaches a Realm change listener that
 * redraws the screen through setData, and then fetches the account from the server by phone so the
 * first returned record can be written back into Realm. A photo change goes in a fixed order: a
 * click sets NATIONAL_ID_CARD and NA_ID_BACK and starts the cropper, onActivityResult compresses
 * and uploads the crop through StorageController, stores the returned URL in Realm, and calls
 * loadImage with updateServer true. loadImage then shows the image and posts the URL to the
 * profile update endpoint. One pDialog field is shared by every step that shows or dismisses the
 * progress dialog.
 */
package tormetra.mobile.apps.gncc.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.realm.RealmChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.StorageController;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.models.Account;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.AppUtils;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;
import tormetra.mobile.apps.gncc.utilities.UploadListener;

public class MyAccount extends AppCompatActivity implements View.OnClickListener{

    /**
     * Realm account read in loadAccount and replaced by the change listener on every update;
     * setData and loadImage read it, so neither may run before loadAccount has assigned it.
     */
    private Account account;
    private static final String TAG = MyAccount.class.getSimpleName();

    TextView nameTv,emailTv,statusTv,phoneTv,sharesTv,contributionTv,limitTv,idTv;
    FloatingActionButton editImage,editId,editId2;

    MaterialButton idBtn;

    ImageView profileImage,idFrontImage,idBackImage;

    /**
     * Each flag is set to true in the success callback of the matching upload in onActivityResult.
     */
    private boolean isProfile=false,isFront=false,isBack=false;

    LinearLayout linearLayoutID,linearLayoutLabels;

    ProgressDialog pDialog;
    /**
     * Must be set before the cropper starts, because onActivityResult reads it to decide whether
     * the result is an ID image or the profile photo. It is kept across recreation of the activity.
     */
    boolean NATIONAL_ID_CARD = false;
    /**
     * Chooses the back image over the front when NATIONAL_ID_CARD is true, and is set by onClick
     * before the cropper starts. Being static, it is shared by all instances of this activity and
     * is not written to the saved state the way NATIONAL_ID_CARD is.
     */
    private static boolean NA_ID_BACK = false;


    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag so a crop result that arrives after the activity was recreated still
        // goes to the ID branch rather than the profile branch.
        if (savedInstanceState != null) {
            NATIONAL_ID_CARD = savedInstanceState.getBoolean("NATIONAL_ID_CARD");
        }
        setContentView(R.layout.activity_my_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog stays up while the account loads; setData dismisses it, and so does each
        // failure path in loadAccount.
        showDialog();

        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        nameTv = findViewById(R.id.tv_name);
        emailTv = findViewById(R.id.tv_email);
        statusTv = findViewById(R.id.tv_status);
        phoneTv = findViewById(R.id.tv_mpesa);
        idTv = findViewById(R.id.tv_id);
        sharesTv = findViewById(R.id.tv_shares);
        contributionTv = findViewById(R.id.tv_shares_contribution);
        limitTv = findViewById(R.id.tv_loan_limit);

        profileImage = findViewById(R.id.profileImageView);
        idFrontImage = findViewById(R.id.ivID);
        idBackImage = findViewById(R.id.ivID2);

        editImage = findViewById(R.id.ibProfile);
        idBtn = findViewById(R.id.btn_ID_upload);
        editId = findViewById(R.id.fabChangeID);
        editId2 = findViewById(R.id.fabChangeID2);

        linearLayoutID = findViewById(R.id.ll_ID);
        linearLayoutLabels = findViewById(R.id.ll_labels);

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scans every camera for one facing the front. For example, with a back camera at
                // index 0 and a front camera at index 1, the flag becomes true on the second pass.
                // Without a front camera the cropper is not started and AppUtils.noFrontCamera
                // runs instead.
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                boolean isFrontCameraAvailable = false;
                for( int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        isFrontCameraAvailable = true;
                    }
                }
                if (isFrontCameraAvailable)
                {
                    try {
                        // Cleared so that onActivityResult takes the profile photo branch for this
                        // crop.
                        NATIONAL_ID_CARD =false;
                        CropImage.activity()
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(MyAccount.this);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Error:" + e.getMessage());
                    }
                }
                else
                {
                    AppUtils.noFrontCamera(MyAccount.this);
                }
            }
        });
        editId.setOnClickListener(this);
        editId2.setOnClickListener(this);
        idBtn.setOnClickListener(this);
        loadAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the cropper are handled; any other request code is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Compresses to JPEG at quality 15 out of 100 to keep the upload small; these
                    // bytes are what StorageController receives.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 15, stream);
                    byte[] imageInByte = stream.toByteArray();

                    // Upload routing: the flag false means the profile photo, sent as
                    // storeImage(true, ..., false); the flag true with NA_ID_BACK true means the
                    // ID back, sent as storeImage(false, ..., true); otherwise the ID front, sent
                    // as storeImage(false, ..., false). The dialog is shown only after the bitmap
                    // has been read.
                    if (NATIONAL_ID_CARD) {
                        if (NA_ID_BACK) {
                            showDialog();

                            StorageController.storeImage(false,imageInByte, new UploadListener() {
                                @Override
                                public void failed() {
                                    dismissDialog();
                                    Toast.makeText(MyAccount.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void success(Uri uri) {
                                    dismissDialog();
                                    isBack = true;
                                    // loadImage reads the URL back from the account field rather
                                    // than from uri, so the Realm write has to happen before the
                                    // call.
                                    RealmUtils.setIdBackURL(uri.toString());
                                    // NA_ID_BACK is true on this branch, so loadImage picks the
                                    // back image view and the idphotoback parameter; updateServer
                                    // true sends the POST.
                                    loadImage(false, true, NA_ID_BACK);
                                }

                                @Override
                                public void completed(Task<Uri> task) {
                                    // dismissDialog checks isShowing, so this call does nothing if
                                    // failed or success has already closed the dialog.
                                    dismissDialog();
                                }
                            },true);
                        } else {
                            showDialog();

                            StorageController.storeImage(false,imageInByte, new UploadListener() {
                                @Override
                                public void failed() {
                                    dismissDialog();
                                    Toast.makeText(MyAccount.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void success(Uri uri) {
                                    dismissDialog();
                                    isFront = true;
                                    RealmUtils.setIdFrontURL(uri.toString());
                                    // NA_ID_BACK is false on this branch, so this call loads and
                                    // posts the front image.
                                    loadImage(false, true, NA_ID_BACK);

                                }

                                @Override
                                public void completed(Task<Uri> task) {
                                    dismissDialog();
                                }
                            },false);
                        }
                    } else {
                        showDialog();
                        StorageController.storeImage(true, imageInByte, new UploadListener() {
                            @Override
                            public void failed() {
                                dismissDialog();
                                Toast.makeText(MyAccount.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success(Uri uri) {
                                dismissDialog();
                                isProfile = true;
                                RealmUtils.setProfileURL(uri.toString());
                                // profile true with back false selects the profile view and the
                                // photo parameter.
                                loadImage(true, true, false);

                            }

                            @Override
                            public void completed(Task<Uri> task) {
                                dismissDialog();
                            }
                        },false);
                    }

                } catch (IOException e) {
                    // Only bitmap reading can throw here, and it happens before any dialog is
                    // shown, so logging is all that is done.
                    e.printStackTrace();
                    Log.e(TAG, "Error:" + e.getMessage());
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A cancelled crop returns neither RESULT_OK nor this error code, so it does
                // nothing at all.
                Toast.makeText(MyAccount.this, "Error Encountered", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the local account, keeps the screen bound to it, then starts a server refresh. If the
     * full name or the phone is missing, it shows a toast, dismisses the dialog and finishes the
     * activity.
     */
    private void loadAccount() {
        account = RealmUtils.getAccount();
        // A record without a full name is treated as having no usable account.
        if (account.realmGet$fullName() == null)
        {
            App.showToast(MyAccount.this, "Oops! An error occurred retrieving your account, please try again later.");
            dismissDialog();
            finish();
            return;
        }
        // Any later Realm write to this account, such as updateAccount from the server response
        // below, redraws the screen. onDestroy removes the listener.
        account.addChangeListener(new RealmChangeListener<Account>() {
            @Override
            public void onChange(Account account) {
                MyAccount.this.account = account;
                setData();
            }
        });
        // Draws the local data right away so the screen is filled before the network reply
        // arrives.
        setData();
        Log.e(TAG, "loadAccount: NUMBER IS " + account.realmGet$phone());


        // The phone number is appended as is to the end of ACCOUNT_URL, so an empty or null phone
        // cannot form the request.
        if (account.realmGet$phone() != null && !account.realmGet$phone().isEmpty()) {
            StringRequest accountRequest = new StringRequest(Request.Method.GET, EndPoints.ACCOUNT_URL + account.realmGet$phone(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("MyAccount ->", response);
                            // An empty body, "[]", a body containing the pdoexception text, or one
                            // that is not a JSON list of accounts leaves the local account
                            // unchanged. Otherwise only the first account in the list is used.
                            if (!response.isEmpty() && !response.equalsIgnoreCase("[]") && !response.contains(getString(R.string.pdoexception))) {
                                Type accountListType = new TypeToken<List<Account>>(){}.getType();
                                try {
                                    List<Account> accounts =  new Gson().fromJson(response,accountListType);
                                    RealmUtils.updateAccount(accounts.get(0));
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>();
                    return param;
                }
            };
            // Each call uses the app's one queue and clears its cache, so the account is always
            // fetched fresh.
            RequestQueue requestQueue = App.requestQueue();
            requestQueue.getCache().clear();
            accountRequest.setShouldCache(false);
            // 50000 ms is the first timeout; Volley's default retry count and backoff multiplier
            // apply on top of it.
            int socketTimeout = 50000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            accountRequest.setRetryPolicy(policy);
            requestQueue.add(accountRequest);
        }
        else
        {
            App.showToast(MyAccount.this, "Oops! An error occurred retrieving your account, please try again later.");
            dismissDialog();
            finish();
        }

    }

    /**
     * Copies the account fields into the text views and reloads all three images with updateServer
     * false, so no POST is sent, then closes the dialog. It runs on the first load and again on
     * every Realm change.
     */
    private void setData() {
        nameTv.setText(account.realmGet$fullName());
        emailTv.setText(account.realmGet$email());
        statusTv.setText(account.realmGet$status());
        phoneTv.setText(account.realmGet$phone());
        idTv.setText(account.realmGet$idNumber());
        sharesTv.setText(account.realmGet$totalshares());
        contributionTv.setText(account.realmGet$shareContibution());
        limitTv.setText(account.realmGet$loanLimit());
        // The three calls load the profile, front ID and back ID, in that order. Because the back
        // ID is handled last, its visibility changes are the ones that stand.
        loadImage(true,false,false);
        loadImage(false,false,false);
        loadImage(false,false,true);
        dismissDialog();
    }

    /**
     * Each call creates a new dialog and stores it in pDialog, so dismissDialog can reach only the
     * one created most recently.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * The profile argument selects the profile photo; otherwise back selects the back ID image
     * over the front one. updateServer true also posts the URL to PROF_UPDATE_URL. For example,
     * profile false with back true reads idBackURL and draws into idBackImage.
     */
    private void loadImage(boolean profile,final boolean updateServer,boolean back) {
        Account account = this.account;

        String url = profile ? account.realmGet$profileURL() : back ? account.realmGet$idBackURL() : account.realmGet$idFrontURL();

        // A null URL becomes empty, so Glide gets no address and shows only the placeholder, and
        // the checks below treat that image as absent.
        final String finalUrl = url == null ? "" : url;
        Log.e(TAG, "loadImage: url is " + finalUrl);
        try{
        Glide.with(this)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .load(finalUrl)
                .placeholder(profile ? R.drawable.profile : finalUrl.isEmpty() ? R.drawable.missing : R.drawable.id2)

                .into(profile?profileImage: back?idBackImage:idFrontImage);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error:" + e.getMessage());
        }
        // A non-empty ID URL shows both ID layouts and the change buttons and hides the upload
        // button; an empty one only shows the upload button again. For example, with a front URL
        // and no back URL, setData's front call hides the button and its back call shows it, while
        // the layouts stay visible.
        if (!profile && !finalUrl.isEmpty())
        {
            linearLayoutID.setVisibility(View.VISIBLE);
            linearLayoutLabels.setVisibility(View.VISIBLE);
            idBtn.setVisibility(View.GONE);
            editId.show();
            editId2.show();
        }
        else if(!profile && finalUrl.isEmpty())
        {
            idBtn.setVisibility(View.VISIBLE);
        }

        // Only upload callbacks pass updateServer true, so only a newly stored image is sent to
        // the server.
        if (!finalUrl.isEmpty()&&updateServer) {
            StringRequest profileUpdateRequest = new StringRequest(Request.Method.POST, EndPoints.PROF_UPDATE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Full Response is ->", response);
                        }


                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a failed POST, any progress dialog still open is closed; a
                            // successful POST is only logged.
                            if (pDialog != null) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>();
                    // Exactly one of photo, idphoto and idphotoback carries the URL and the other
                    // two are sent empty, together with the phone number from RealmUtils.
                    if(profile){
                        param.put("photo",finalUrl);
                        param.put("idphoto","");
                        param.put("idphotoback","");
                    }
                    else {
                        if(back){
                            param.put("idphotoback",finalUrl);
                            param.put("idphoto","");
                            param.put("photo","");
                        }
                        else {
                            param.put("idphoto",finalUrl);
                            param.put("idphotoback","");
                            param.put("photo","");
                        }
                        param.put("photo","");
                    }
                    param.put("phone",RealmUtils.getPhoneNumber());
                    return param;
                }
            };
            RequestQueue requestQueue = App.requestQueue();
            requestQueue.getCache().clear();
            profileUpdateRequest.setShouldCache(false);
            int socketTimeout = 50000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            profileUpdateRequest.setRetryPolicy(policy);
            requestQueue.add(profileUpdateRequest);
        }
    }


    /**
     * Does nothing when no dialog has been created or the dialog is already closed, so it can be
     * called more than once.
     */
    public void dismissDialog() {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }
    /**
     * The toolbar's up arrow closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only NATIONAL_ID_CARD; onCreate reads it back.
        outState.putBoolean("NATIONAL_ID_CARD", NATIONAL_ID_CARD);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the Realm listener so account changes no longer call setData on a destroyed
        // activity.
        if (account != null)
        account.removeAllChangeListeners();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * fabChangeID and btn_ID_upload both start a crop for the ID front, and fabChangeID2 starts
     * one for the ID back. Each sets both flags before the cropper opens, because onActivityResult
     * reads them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.fabChangeID:
            case R.id.btn_ID_upload: {

                {
                    NATIONAL_ID_CARD =true;
                    NA_ID_BACK =false;
                    try {
                        CropImage.activity()
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(MyAccount.this);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Error:" + e.getMessage());
                    }
                }

                break;
            }

            case R.id.fabChangeID2: {

                {
                    NATIONAL_ID_CARD =true;
                    NA_ID_BACK =true;
                    try {
                        CropImage.activity()
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(MyAccount.this);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Error:" + e.getMessage());
                    }
                }

                break;
            }
        }

    }

}
