package tormetra.mobile.apps.gncc;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.models.Image;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;
import tormetra.mobile.apps.gncc.utilities.UploadListener;

/**
 * Uploads the member's profile photo or an ID image to the server, which answers with the URL
 * where it serves the image back. The listener is called on the main thread: completed first,
 * then success with that URL or failed.
 */
public class StorageController {
    private static final String TAG = StorageController.class.getSimpleName();

    /**
     * profile picks the profile photo; otherwise back picks the back or the front of the ID.
     */
    public static void storeImage(boolean profile, byte[] jpeg, final UploadListener listener, boolean back) {
        final String kind = profile ? "profile" : back ? "idback" : "idfront";
        final String image = Base64.encodeToString(jpeg, Base64.NO_WRAP);

        StringRequest strReq = new StringRequest(Request.Method.POST, EndPoints.UPLOAD_IMAGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "storeImage -> " + response);
                Uri uri = null;
                try {
                    Image reply = new Gson().fromJson(response, Image.class);
                    if (reply != null && reply.imageurl != null && !reply.imageurl.isEmpty()) {
                        uri = Uri.parse(reply.imageurl);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "storeImage: " + e.getMessage());
                }
                if (uri != null) {
                    listener.completed(Tasks.forResult(uri));
                    listener.success(uri);
                } else {
                    listener.completed(Tasks.<Uri>forException(new Exception(response)));
                    listener.failed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                App.postError(error);
                listener.completed(Tasks.<Uri>forException(error));
                listener.failed();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("kind", kind);
                params.put("image", image);
                return params;
            }
        };

        App.send(strReq, 1);
    }
}
