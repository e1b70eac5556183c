// Stand-in for Android Image Cropper's com.theartofdev.edmodo.cropper.CropImage: the entry point.
// CropImage.activity() builds the request, start(activity) opens CropImageActivity for a result
// under CROP_IMAGE_ACTIVITY_REQUEST_CODE, and getActivityResult reads what it returned: RESULT_OK
// with the cropped image's Uri, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_GUIDELINES = "com.theartofdev.edmodo.cropper.GUIDELINES";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR";

    /**
     * A request with no image given: the crop screen first asks for one.
     */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * The result carried by the crop screen's result Intent, or null for no Intent (cancelled).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private CropImageView.Guidelines guidelines;

        /**
         * Whether the crop screen draws guidelines (lines at the thirds) over the crop frame.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_GUIDELINES, guidelines);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * The cropped image, a JPEG file in the app's cache directory.
         */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
