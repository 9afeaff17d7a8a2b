/*
 * Passes each upload progress value from ProgressRequestBody to
 * UploadContentActivity.updateProgress for the activity it holds.
 */
package app.detail.actions

import app.status.download.ProgressRequestBody
import com.melvalia.video.status.whatsapp.main.UploadContentActivity

class UploadProgressListener(private val activity: UploadContentActivity) : ProgressRequestBody.ProgressListener {

    override fun onProgress(progress: Int) {
        UploadContentActivity.updateProgress(activity, progress)
    }
}
