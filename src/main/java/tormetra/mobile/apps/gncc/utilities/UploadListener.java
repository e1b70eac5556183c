/*
 * Callback for an upload task that reports completion, a download Uri, or failure.
 */
package tormetra.mobile.apps.gncc.utilities;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public interface UploadListener
{
    void completed(Task<Uri> task);

    void success(Uri downloadUri);
    void failed();
}
